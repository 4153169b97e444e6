/*
 * Drives ActivityPicture under Robolectric against a 64 by 48 PNG that setUp writes to shared
 * storage before every test. The helpers open the activity and drain the main looper, read back
 * the bitmap the gesture view shows, and send key presses or one-finger touches. Each input is
 * followed by half a second of looper time so that delayed handlers run before the assertions. The
 * tests cover action bar toggling, Back closing in two steps, menu reset and share, and every
 * accepted intent form. Those forms are a path extra, a file URI, and a media content URI resolved
 * through a local provider. A non-image file is refused and handed back to the file list.
 */
package com.melsalio.activitys;

import android.app.ActionBar;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.melsalio.R;
import com.melsalio.TestEnv;
import com.polites.android.GestureImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityPictureTest {

	/**
	 * Written fresh in setUp; its width (64) and height (48) differ, so the width and height
	 * assertions also show that the image was not turned.
	 */
	private File png;

	@Before
	public void setUp() throws Exception {
		TestEnv.phone();
		png = TestEnv.sdFile("DCIM/site photo.png");
		// Only the image's size is checked later, so a blank RGB image is enough.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
	}

	private static ActivityPicture open(Intent intent) {
		// setup() runs create, start and resume; visible() attaches the window so views are laid
		// out and take touches; the idle then runs work posted during start-up before any
		// assertion reads the view.
		ActivityPicture a = Robolectric.buildActivity(ActivityPicture.class, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static Bitmap shown(ActivityPicture a) {
		// Reaches the decoded bitmap through the view's drawable, which this cast requires to be a
		// BitmapDrawable.
		return ((BitmapDrawable) ((GestureImageView) a.findViewById(R.id.dmImageView)).getDrawable()).getBitmap();
	}

	private static void key(ActivityPicture a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		// Down then up makes one full press; 500 ms of looper time lets handlers posted with a
		// delay run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void touch(GestureImageView v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Only x is compared: equal start and end x send no move, so the gesture is a tap;
		// otherwise one move at +50 ms turns it into a drag ending at the up event 10 ms later.
		if (x1 != x0)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void showsImageAndTogglesBarByTapMenuAndBack() {
		ActivityPicture a = open(new Intent().putExtra(ActivityFileExplorer.PIC_FILE, png.getPath()));
		assertEquals(64, shown(a).getWidth());
		ActionBar bar = a.getActionBar();
		assertTrue(bar.isShowing());
		GestureImageView v = (GestureImageView) a.findViewById(R.id.dmImageView);
		// Same start and end point, so this is a tap, which hides the bar.
		touch(v, 100, 100, 100, 100);
		assertFalse(bar.isShowing());
		key(a, KeyEvent.KEYCODE_MENU);
		assertTrue(bar.isShowing());
		// Menu has just shown the bar; this first Back only hides it, and only a second Back with
		// the bar already hidden finishes the activity.
		key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(bar.isShowing());
		assertFalse(a.isFinishing());
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
	}

	@Test
	public void resetUndoesPanAndShareSendsTheFile() {
		ActivityPicture a = open(new Intent().putExtra(ActivityFileExplorer.PIC_FILE, png.getPath()));
		GestureImageView v = (GestureImageView) a.findViewById(R.id.dmImageView);
		// Snapshot of the fitted matrix taken before any gesture, used as the baseline for both
		// the pan and the reset checks.
		Matrix fitted = new Matrix(v.getImageMatrix());
		// A drag of 60 pixels right and 90 down must move the image away from the fitted matrix.
		touch(v, 100, 100, 160, 190);
		assertNotEquals(fitted, v.getImageMatrix());
		// The reset item must return the matrix exactly to the fitted one, not merely close to it.
		shadowOf(a).clickMenuItem(R.id.ID_TOOL_RESET1);
		assertEquals(fitted, v.getImageMatrix());

		// This item shares the picture: a chooser wrapping an ACTION_SEND whose stream is the file
		// URI of the shown image.
		shadowOf(a).clickMenuItem(R.id.ID_TOOL_FXTZ1);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** The phone's media store, as far as the viewer asks it: one image row. */
	public static class MediaStore1 extends ContentProvider {
		/**
		 * Path returned in the DATA column; static so that the instance Robolectric creates sees
		 * the value the test set before registering it.
		 */
		static String data;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the DATA column is offered, whatever projection the caller asks for.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Only id 7 yields a row; any other id gets an empty cursor.
			if (uri.getLastPathSegment().equals("7"))
				c.addRow(new Object[] { data });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void opensFileAndMediaUrisAndSendsOtherFilesBack() throws Exception {
		ActivityPicture a = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(png)));
		assertEquals(48, shown(a).getHeight());

		MediaStore1.data = png.getPath();
		// Registered under authority "media", which is the authority of the content URI opened
		// next.
		Robolectric.buildContentProvider(MediaStore1.class).create("media");
		a = open(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/images/media/7")));
		assertEquals(64, shown(a).getWidth());

		File txt = TestEnv.sdFile("notes.txt");
		Files.write(txt.toPath(), "x".getBytes());
		a = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(txt)));
		// A text file is not shown: the activity toasts id_openFileType and starts
		// ActivityFileList instead.
		assertEquals(a.getString(R.string.id_openFileType), ShadowToast.getTextOfLatestToast());
		assertEquals(ActivityFileList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
