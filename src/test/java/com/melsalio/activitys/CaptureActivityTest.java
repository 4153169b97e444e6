/*
 * Tests the QR scanner CaptureActivity; its camera frame comes from a PNG whose path cameraSees
 * puts in the "camera.frame" system property. scanner() opens the activity with a SCAN mode extra
 * and fires the preview surface's created callbacks, which start scanning. The tests then wait for
 * the launched activity or a toast, or call handleDecode directly with a chosen text. Decoded text
 * is routed by its form. PC link codes are checked against the PC folders under the server root.
 * Six-character codes, share links and other URLs each open their own screen. Any other text shows
 * a hint and keeps the scanner open.
 */
package com.melsalio.activitys;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melsalio.R;
import com.melsalio.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: the scanner, its camera frame taken from an image file (the camera stand-in). */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/**
	 * Prefix of a PC link; tests append the PC code, then "&name=" and the URL-encoded PC name.
	 */
	static final String PC_LINK = "http://files.example/pm/file.php?code=";

	@Before
	public void setUp() {
		TestEnv.phone();
	}

	/** A QR code of text (null: no code) written as the camera's frame. */
	static void cameraSees(String text) throws Exception {
		// An empty 300-pixel matrix gives a frame with no code in it; otherwise the text is
		// encoded into a 300x300 QR matrix.
		BitMatrix m = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 300; y++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		File f = File.createTempFile("frame", ".png");
		// The temp file is removed when the JVM exits, so its path stays valid for the rest of the
		// run.
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		// The property is global to the JVM, so the frame stays in place for later scans until
		// another call replaces it.
		System.setProperty("camera.frame", f.getPath());
	}

	/** Opens the scanner as the side menu does and lets the camera's surface come up. */
	static CaptureActivity scanner(String scanMode) {
		// the phone's media player knows the beep
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every data source reports a 100 ms duration and no preparation delay, so
				// preparing any sound the scanner plays succeeds.
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class,
				new Intent().putExtra("SCAN", scanMode)).setup().get();
		SurfaceView view = (SurfaceView) a.findViewById(R.id.preview_view);
		// Robolectric's fake holder never creates a surface by itself; calling surfaceCreated on
		// every registered callback plays the moment the preview surface comes up.
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(view.getHolder());
		return a;
	}

	@Test
	public void pcLinkCodeConnectsSavesPcAndOpensTransfer() throws Exception {
		// A PC exists on the server when its folder does; the code in the link below names this
		// folder.
		new File(TestEnv.servers(), "pc/PC7788").mkdirs();
		cameraSees(PC_LINK + "PC7788&name=%E5%8A%9E%E5%85%AC%E5%AE%A4");
		CaptureActivity a = scanner("1");
		// The link is checked off the main thread, so started() polls until an activity has been
		// launched.
		Intent next = TransferTest.started(a);
		assertEquals(NewFileTransferActivity.class.getName(), next.getComponent().getClassName());
		// "newpc" marks a newly linked PC; xml1 carries its code and xml2 its decoded name, which
		// is also saved under the code in "sp_pc".
		assertEquals("newpc", next.getStringExtra("xml"));
		assertEquals("PC7788", next.getStringExtra("xml1"));
		assertEquals("办公室", next.getStringExtra("xml2"));
		assertEquals("办公室", a.getSharedPreferences("sp_pc", Context.MODE_PRIVATE).getString("PC7788", null));
		assertTrue(a.isFinishing());
	}

	@Test
	public void unknownPcIsRefused() throws Exception {
		// The server root exists but holds no PC folders, so NOPC is unknown.
		TestEnv.servers();
		cameraSees(PC_LINK + "NOPC&name=x");
		CaptureActivity a = scanner("2");
		// The refusal arrives asynchronously, so the test waits for any toast and then checks
		// which one it is.
		TransferTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(a.getString(R.string.id_newfiletran_linkerror), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void decodedTextChoosesTheScreen() throws Exception {
		cameraSees(null);
		// Each row holds the decoded text, the expected activity, the extra key and the expected
		// value. A six-character code goes to FileTransferActivity unchanged. A share link gives
		// ActivityDownFile the code taken from its file name without ".dwg". Any other URL reaches
		// ActivityBrowser unchanged.
		String[][] cases = { { "ABC123", FileTransferActivity.class.getName(), "xml", "ABC123" },
				{ "http://cadshare.example/s/XY12Z9.dwg", ActivityDownFile.class.getName(),
						"com.melsalio.EVERYDAY_CODE", "XY12Z9" },
				{ "http://www.example.com/page", ActivityBrowser.class.getName(), "URL",
						"http://www.example.com/page" } };
		for (String[] c : cases) {
			CaptureActivity a = scanner("1");
			// With a blank frame the camera decodes nothing, so handleDecode is fed the text
			// directly.
			a.handleDecode(new Result(c[0], null, null, BarcodeFormat.QR_CODE), null);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(c[1], next.getComponent().getClassName());
			assertEquals(c[3], next.getStringExtra(c[2]));
			assertTrue(a.isFinishing());
		}
		CaptureActivity a = scanner("1");
		// Text of no known form leaves the scanner open with scan_download_error_hiti as its hint.
		a.handleDecode(new Result("hello", null, null, BarcodeFormat.QR_CODE), null);
		assertEquals(a.getString(R.string.scan_download_error_hiti),
				((TextView) a.findViewById(R.id.ID_SCAN_HINT)).getText().toString());
		assertFalse(a.isFinishing());
		// the extraction tab opens the download by code
		a.findViewById(R.id.ID_NAVIGATION_EXTRACTION).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityDownFile.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("com.melsalio.CODETIQU", false));
	}

	@Test
	public void vipTabRefusesAWrongCode() throws Exception {
		cameraSees(null);
		CaptureActivity a = scanner("1");
		a.findViewById(R.id.ID_NAVIGATION_VIP_SCAN).performClick();
		assertEquals(a.getString(R.string.scan_hiti), ((TextView) a.findViewById(R.id.ID_SCAN_HINT)).getText().toString());
		// In VIP mode an unaccepted code shows scan_fail and leaves the "isvip" flag unset.
		a.handleDecode(new Result("123456789", null, null, BarcodeFormat.QR_CODE), null);
		assertEquals(a.getString(R.string.scan_fail), ((TextView) a.findViewById(R.id.ID_SCAN_HINT)).getText().toString());
		assertFalse(a.getSharedPreferences("isVip", Context.MODE_PRIVATE).getBoolean("isvip", false));
	}

	@Test
	public void pcLinkCodeRules() {
		BroadcastActivity b = Robolectric.buildActivity(BroadcastActivity.class).get();
		// Returns 1 only for the link prefix with a non-empty code and a name. The parts are
		// stored in the static pcClickcode: the code at index 1 and the URL-decoded name at index
		// 3, so "my%20pc" becomes "my pc".
		assertEquals(1, b.ecodeUrlCheck(PC_LINK + "A1&name=my%20pc"));
		assertEquals("A1", BroadcastActivity.pcClickcode[1]);
		assertEquals("my pc", BroadcastActivity.pcClickcode[3]);
		// An empty code, a missing name part, a different host or a bare code all return 0.
		assertEquals(0, b.ecodeUrlCheck(PC_LINK + "&name=x"));
		assertEquals(0, b.ecodeUrlCheck(PC_LINK + "A1"));
		assertEquals(0, b.ecodeUrlCheck("http://other.example/pm/file.php?code=A1&name=x"));
		assertEquals(0, b.ecodeUrlCheck("ABC123"));
	}
}
