/*
 * Drives ActivityDownFile against the local server from TestEnv. It covers a typed share code,
 * empty, unknown and failing codes, pausing and resuming a queued download, and the daily drawing
 * that is refreshed by a shake. share() from ServiceOdaCadTest puts a code's drawing on the server
 * and returns its bytes. waitFor polls until the background work shows its result. setUp binds a
 * real ServiceOdaCad, and openDownloaded checks the common end of every successful download.
 */
package com.melsalio.activitys;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melsalio.R;
import com.melsalio.TestEnv;
import com.melsalio.services.ServiceOdaCad;
import com.melsalio.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import static com.melsalio.services.ServiceOdaCadTest.share;
import static com.melsalio.services.ServiceOdaCadTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityDownFileTest {
	private File data;

	@Before
	public void setUp() throws Exception {
		data = TestEnv.servers();
		TestEnv.phone();
		TestEnv.sdFile("MiniCAD/font/browshistory.txt"); // folders the launch makes
		// The service is built outside the activity and registered with the shadow application, so
		// the activity's bindService for this component receives this instance's onBind binder.
		ServiceOdaCad service = Robolectric.buildService(ServiceOdaCad.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), ServiceOdaCad.class), service.onBind(null));
	}

	/**
	 * mode is set as a boolean extra: CODETIQU for a typed code, CODESTATE for the daily drawing.
	 * Idling the main looper runs whatever setup posted before the test reads the views.
	 */
	private static ActivityController<ActivityDownFile> open(String mode) {
		ActivityController<ActivityDownFile> c = Robolectric
				.buildActivity(ActivityDownFile.class, new Intent().putExtra(mode, true)).setup();
		shadowOf(c.get().getMainLooper()).idle();
		return c;
	}

	private static void download(ActivityDownFile a, String code) {
		((EditText) a.findViewById(R.id.ID_EDIT_CODE)).setText(code);
		a.findViewById(R.id.ID_BTN_DOWN).performClick();
	}

	private static String hint(ActivityDownFile a) {
		return String.valueOf(((EditText) a.findViewById(R.id.ID_EDIT_CODE)).getHint());
	}

	/**
	 * Returns an empty string before any dialog exists, so waitFor conditions can call it from the
	 * start.
	 */
	private static String message() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : shadowOf(d).getMessage().toString();
	}

	/** Presses OK on the finished download's dialog: the drawing opens (and enters the history). */
	private static void openDownloaded(ActivityDownFile a, String name, byte[] dwg) throws Exception {
		// The download lands under MiniCAD/dwg in external storage and is named after the share;
		// the dialog names this path once the file is written.
		String path = new File(Environment.getExternalStorageDirectory(), "MiniCAD/dwg/" + name).getPath();
		waitFor(() -> message().contains(path));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(a.getMainLooper()).idle();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityDrawDwg.class.getName(), started.getComponent().getClassName());
		assertEquals(path, started.getStringExtra("com.melsalio.SQ.DWG_FILE"));
		assertArrayEquals(dwg, Files.readAllBytes(new File(path).toPath()));
		assertTrue(new String(Files.readAllBytes(TestEnv.sdFile("MiniCAD/font/browshistory.txt").toPath()), "UTF-8")
				.contains(path));
		assertTrue(a.isFinishing());
	}

	@Test
	public void typedCodeDownloadsAndOpensTheDrawing() throws Exception {
		byte[] dwg = share(data, "A1B2C3", "厂房", 9000);
		// The file list is started first so that its "files" preferences can be checked afterwards
		// for an entry keyed by the download's path.
		ActivityFileList files = Robolectric.buildActivity(ActivityFileList.class).setup().get();
		ActivityDownFile a = open("com.melsalio.CODETIQU").get();
		download(a, "A1B2C3");
		openDownloaded(a, "厂房.dwg", dwg);
		assertEquals("厂房.dwg", files.getSharedPreferences("files", 0).getString(
				new File(Environment.getExternalStorageDirectory(), "MiniCAD/dwg/厂房.dwg").getPath(), null));
	}

	@Test
	public void emptyUnknownAndFailedCodesAreAnswered() throws Exception {
		// Size 0 makes the code known to the server while its download fails, which is why the two
		// waitFors below expect different messages.
		share(data, "F00001", "缺图", 0); // the name without its drawing
		ActivityDownFile a = open("com.melsalio.CODETIQU").get();
		// The empty code is answered at once on the main thread, so no waitFor is needed for the
		// hint.
		download(a, "");
		assertEquals(a.getString(R.string.down_file_hiti), message());
		download(a, "ZZZZZZ");
		waitFor(() -> message().equals(a.getString(R.string.code_error)));
		download(a, "F00001");
		waitFor(() -> message().equals(a.getString(R.string.download_fail)));
	}

	@Test
	public void rowPausesAndResumesTheDownload() throws Exception {
		byte[] dwg = share(data, "P00001", "泵房", 200000);
		ActivityDownFile a = open("com.melsalio.CODETIQU").get();
		final CountDownLatch busy = new CountDownLatch(1);
		// This task holds AsyncTask's serial executor until the latch opens. The download task is
		// therefore queued behind it and cannot start while the row is paused and resumed.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		}); // the download waits its turn
		download(a, "P00001");
		ListView list = (ListView) a.findViewById(R.id.ID_LIST_DOWN);
		// A null convertView builds the row. The later calls pass the same row back, so the
		// adapter rebinds it with the current state.
		View row = list.getAdapter().getView(0, null, list);
		for (int i = 0; i < 5; i++) { // a pause stops the waiting task, a resume queues a new one
			row.findViewById(R.id.ID_BTN_PAUSE).performClick();
			shadowOf(a.getMainLooper()).idle();
			row = list.getAdapter().getView(0, row, list);
			assertEquals(View.INVISIBLE, row.findViewById(R.id.ID_BTN_PAUSE).getVisibility());
			assertEquals(View.VISIBLE, row.findViewById(R.id.ID_BTN_START).getVisibility());
			row.findViewById(R.id.ID_BTN_START).performClick();
			row = list.getAdapter().getView(0, row, list);
		}
		// Opening the latch lets the executor reach the download that the last resume queued.
		busy.countDown();
		// For 200000 bytes (195.3 KiB) the hint shows 196K. The daily test gets 5K for 5000 bytes
		// and 2K for 2000 bytes.
		waitFor(() -> hint(a).equals("泵房.dwg : 196K"));
		openDownloaded(a, "泵房.dwg", dwg);
	}

	@Test
	public void everydayDrawingIsFetchedOnceADayOrOnShake() throws Exception {
		byte[] dwg = share(data, "E00001", "每日一图", 5000);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Registers an accelerometer with the shadow SensorManager, so getDefaultSensor finds one
		// both for the activity and for the shake events sent below.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<ActivityDownFile> c = open("com.melsalio.CODESTATE");
		ActivityDownFile a = c.get();
		waitFor(() -> hint(a).equals("每日一图:5K"));
		SharedPreferencesUtil util = new SharedPreferencesUtil("pushcheck", a);
		// The click clears the push flag in the pushcheck store, which is read back through
		// SharedPreferencesUtil.
		a.findViewById(R.id.ID_CHECKBOX).performClick();
		assertFalse(util.getisPush());
		a.findViewById(R.id.ID_BTN_DOWN).performClick();
		openDownloaded(a, "每日一图.dwg", dwg);
		// The first activity is fully torn down, so the second one can only know about the earlier
		// download from what was stored.
		c.pause().stop().destroy();

		// later the same day: the stored drawing, until a shake asks again
		new File(data, "share/E00001.txt").delete();
		share(data, "E00002", "新图", 2000);
		ActivityDownFile b = open("com.melsalio.CODESTATE").get();
		assertEquals("每日一图:5K", hint(b));
		b.findViewById(R.id.ID_BTN_DOWN).performClick(); // already downloaded today: offered to open
		assertTrue(message().endsWith("MiniCAD/dwg/每日一图.dwg"));
		// Two strong readings of opposite sign, 60 ms apart, are sent as a shake. The waitFor then
		// expects a fresh fetch showing the new drawing.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 60, 60, 60 }).build());
		Thread.sleep(60);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { -60, -60, -60 }).build());
		waitFor(() -> hint(b).equals("新图:2K"));
	}
}
