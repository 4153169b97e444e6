/*
 * Robolectric tests of the screen that a tap on the update notification opens. setUp puts a
 * release with ver_code 5 in the servers' folder, and each test then starts ServiceOdaCad with
 * type 1004. fromNotification waits for notification 0 and builds UpdateActivity from the intent
 * that notification holds. One test presses the dialog's positive button and checks that the APK
 * is downloaded and handed to the installer. The other presses the negative button and checks that
 * version 5 is stored as skipped and the screen finishes.
 */
package com.melsalio.activitys;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.melsalio.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static com.melsalio.services.ServiceOdaCadTest.release;
import static com.melsalio.services.ServiceOdaCadTest.start;
import static com.melsalio.services.ServiceOdaCadTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	/**
	 * Bytes of the released APK, kept so the file given to the installer can be compared with them
	 * byte for byte.
	 */
	private byte[] apk;

	@Before
	public void setUp() throws Exception {
		// The release is written here, so it is in place before start(1004) runs in each test.
		apk = release(TestEnv.servers());
		TestEnv.phone();
		TestEnv.sdFile("MiniCAD/dwg"); // the app's folder, made at launch
	}

	/** The update notification's screen, as a tap on it opens it. */
	private static UpdateActivity fromNotification() throws Exception {
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		start(1004);
		// The notification appears only after the service's check has run, so the main looper is
		// idled repeatedly, for up to 10 s, until it does.
		waitFor(() -> shadowOf(nm).getNotification(0) != null);
		// The saved intent is what a tap would deliver, so the activity gets the same extras as in
		// real use.
		Intent intent = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
	}

	@Test
	public void updateNowDownloadsTheApkAndStartsTheInstaller() throws Exception {
		final UpdateActivity a = fromNotification();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新功能", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// isFinishing turns true only once the activity is done, so waiting on it puts the
		// installer check below after the download.
		waitFor(() -> a.isFinishing());
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data is a path to the downloaded file, and all 30000 bytes must match, so a
		// partial download fails the test.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void skipStoresTheVersion() throws Exception {
		UpdateActivity a = fromNotification();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work queued by the click before the preference is read.
		shadowOf(a.getMainLooper()).idle();
		// 5 is the ver_code that release wrote, so skipping stores the offered version.
		assertEquals(5, a.getSharedPreferences("com.melsalio.SQ.oda_config", 0).getInt("jump_version", 0));
		assertTrue(a.isFinishing());
	}
}
