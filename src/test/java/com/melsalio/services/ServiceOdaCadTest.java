/*
 * Robolectric tests of ServiceOdaCad's start types, run against files laid in the folder that
 * TestEnv.servers() returns. Type 1004 checks for the daily shared drawing and for an app update,
 * and type 1005 sends a start report. startDownload is called on a service started with type 0.
 * The static helpers waitFor, drain, share, release and start are shared with other tests such as
 * UpdateActivityTest, which use them to place files on the servers and start the service. Tests
 * that move the clock do so through the JVM-wide default time zone, and tearDown puts it back.
 */
package com.melsalio.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.melsalio.MainApp;
import com.melsalio.R;
import com.melsalio.TestEnv;
import com.melsalio.activitys.ActivityDownFile;
import com.melsalio.data.FileDownload;
import com.melsalio.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceOdaCadTest {
	/**
	 * The zone in force when the class loads, restored after each test because at() replaces the
	 * default for the whole JVM.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();
	private File data;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		data = TestEnv.servers();
		TestEnv.phone();
		nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(ZONE);
	}

	/** Runs the main looper until done, 10 s at most. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 500 rounds with a 20 ms sleep give the 10 s bound, and each round runs all due
		// main-looper work, so results posted back from other threads get delivered.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The condition is checked once more, so a timeout fails the test instead of returning
		// quietly.
		assertTrue(done.getAsBoolean());
	}

	/** Waits for the tasks queued on AsyncTask's serial executor. */
	static void drain() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so this latch task runs only
		// after every task queued before it, and the await proves they all finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** A drawing shared on the servers under code (its name in CODE.txt); the drawing's bytes. */
	public static byte[] share(File data, String code, String name, int size) throws Exception {
		byte[] dwg = new byte[size];
		// Seeding with the size makes the bytes the same on every run for a given size.
		new Random(size).nextBytes(dwg);
		new File(data, "share").mkdirs();
		// The name is stored as GB2312 bytes, and the hint checked in
		// dailyDrawingIsNotifiedOnceADayInDaytime shows the service reads it back as the original
		// name.
		Files.write(new File(data, "share/" + code + ".txt").toPath(), name.getBytes("GB2312"));
		// With size 0 only the name file is written, and an empty array is returned.
		if (size > 0)
			Files.write(new File(data, "share/" + code + ".dwg").toPath(), dwg);
		return dwg;
	}

	/** A newer release (ver_code 5) on the update server; the APK's bytes. */
	public static byte[] release(File data) throws Exception {
		new File(data, "release").mkdirs();
		// ver_code 5 is the number the tests compare with jump_version and with the code extra of
		// the notification's intent.
		Files.write(new File(data, "release/version.properties").toPath(),
				"ver_code=5\nver_name=2.0\ndesc=新功能\napk=minicad2.apk\n".getBytes("UTF-8"));
		byte[] apk = new byte[30000];
		new Random(5).nextBytes(apk);
		Files.write(new File(data, "release/minicad2.apk").toPath(), apk);
		return apk;
	}

	/** The service started with a type, as the system does for startService. */
	public static ServiceOdaCad start(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceOdaCad.class)
				.putExtra("com.melsalio.SQ.START_SERVICE_TYPE", type);
		// create runs before startCommand, as the system orders them, and startCommand passes
		// flags 0 and start id 1.
		return Robolectric.buildService(ServiceOdaCad.class, intent).create().startCommand(0, 1).get();
	}

	/** Local time of day set to hour h, today's date kept. */
	private static void at(double h) {
		// Milliseconds since UTC midnight. For example, at 02:00 UTC with h = 9.5 the offset is
		// 34200000 - 7200000 = 27000000 ms (7.5 h), so local time reads 09:30 on the UTC date.
		long ofDay = System.currentTimeMillis() % 86400000L;
		TimeZone.setDefault(new SimpleTimeZone((int) (h * 3600000 - ofDay), "T"));
	}

	@Test
	public void dailyDrawingIsNotifiedOnceADayInDaytime() throws Exception {
		share(data, "D00001", "每日图纸", 3000);
		// no check at night, with the push flag off, or without Wi-Fi
		at(23.5);
		start(1004);
		// The push flag is turned off only after the night start and turned on again before the
		// Wi-Fi start, so each of the three starts is refused for one reason alone.
		new SharedPreferencesUtil("pushcheck", RuntimeEnvironment.getApplication()).setIsPush(false);
		at(12.5);
		start(1004);
		new SharedPreferencesUtil("pushcheck", RuntimeEnvironment.getApplication()).setIsPush(true);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With push on and the time at 12:30, a disconnected Wi-Fi is the only reason left to skip
		// the check.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		start(1004);
		// A checking flag that is still false, with no notification 1, shows that none of the
		// three starts began a check.
		assertFalse(MainApp.getApp().isEverydayChecking());
		assertNull(shadowOf(nm).getNotification(1));

		// phone() is called again so the next start has the network the check needs.
		TestEnv.phone();
		at(9.5);
		ServiceOdaCad service = start(1004);
		// Id 1 carries the daily drawing, while the update uses id 0 in the other tests.
		waitFor(() -> shadowOf(nm).getNotification(1) != null);
		Notification n = shadowOf(nm).getNotification(1);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("D00001", open.getStringExtra("com.melsalio.EVERYDAY_CODE"));
		// the notification opens the download screen with that drawing
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), ServiceOdaCad.class), service.onBind(null));
		// Binding was routed to the running service just above, so the screen reaches the service
		// that found D00001, and the hint shows the name from D00001.txt with its 3000 bytes given
		// as 3K.
		ActivityDownFile screen = Robolectric.buildActivity(ActivityDownFile.class, open).setup().get();
		assertEquals("每日图纸:3K", ((EditText) screen.findViewById(R.id.ID_EDIT_CODE)).getHint().toString());

		// four hours later the same day a new drawing is not checked for
		new File(data, "share/D00001.txt").delete();
		// D00001's name file is gone and D00002 is shared, so only a fresh check could find
		// something.
		share(data, "D00002", "另一张", 2000);
		// Four hours back from 13:30 is 09:30 the same day, so the stored time marks a check
		// already made today and the once-a-day rule skips.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.melsalio.SQ.oda_config", 0).edit()
				.putLong("draw_update_time", System.currentTimeMillis() - 4 * 3600000L).commit();
		at(13.5);
		start(1004);
		assertFalse(MainApp.getApp().isEverydayChecking());
	}

	@Test
	public void updateIsNotifiedUnlessItsVersionWasSkipped() throws Exception {
		release(data);
		// jump_version equal to the release's ver_code 5 marks that version as skipped.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.melsalio.SQ.oda_config", 0).edit()
				.putInt("jump_version", 5).commit();
		start(1004);
		// The test waits for the checking flag to drop, not for a notification, which shows the
		// check finished without posting one.
		waitFor(() -> !MainApp.getApp().isUpdateChecking());
		assertNull(shadowOf(nm).getNotification(0));

		RuntimeEnvironment.getApplication().getSharedPreferences("com.melsalio.SQ.oda_config", 0).edit()
				.putInt("jump_version", 4).commit();
		start(1004);
		waitFor(() -> shadowOf(nm).getNotification(0) != null);
		Intent open = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		// The url ends in the apk name given in version.properties.
		assertEquals("http://www.cadshare.example/release/minicad2.apk", open.getStringExtra("url"));
		assertEquals(5, open.getIntExtra("code", 0));

		// a newer release replaces the notification still in the shade
		Files.write(new File(data, "release/version.properties").toPath(),
				"ver_code=6\nver_name=3.0\ndesc=新版\napk=minicad3.apk\n".getBytes("UTF-8"));
		Notification first = shadowOf(nm).getNotification(0);
		MainApp.getApp().setUpdateChecking(false); // the app started again later
		start(1004);
		// The test waits for a different object, not merely a non-null one, because notification 0
		// is still there from the first check.
		waitFor(() -> shadowOf(nm).getNotification(0) != first);
		open = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		assertEquals("http://www.cadshare.example/release/minicad3.apk", open.getStringExtra("url"));
		assertEquals(6, open.getIntExtra("code", 0));
	}

	@Test
	public void startReportIsSentOnceADayCountedAndRetried() throws Exception {
		File stat = new File(data, "stat.txt");
		stat.mkdir(); // the stat server cannot store it: 500
		start(1005);
		// Waits for the report's AsyncTask, so the stat file is settled before the next step.
		drain();
		stat.delete();
		// With the folder removed the server can now store stat.txt.
		start(1005);
		drain();
		// This third start must add no line, so the total stays at the two checked below.
		start(1005);
		drain();
		List<String> lines = Files.readAllLines(stat.toPath());
		assertEquals(2, lines.size()); // 12 from the service's start, 13 for type 1005
		for (String line : lines)
			assertTrue(line, line.contains("&cmd=start&useridfrom=android") && line.endsWith("&pcount=1"));
	}

	@Test
	public void downloadResumesAPartialFileWithRange() throws Exception {
		byte[] dwg = share(data, "R00001", "平面图", 50000);
		// The .sdl file stands as a partial download, holding the drawing's first 20000 bytes.
		File part = TestEnv.sdFile("MiniCAD/dwg/R00001.dwg.sdl");
		FileOutputStream out = new FileOutputStream(part);
		out.write(dwg, 0, 20000);
		out.close();
		// startDownload returns its FileDownload at once while the transfer goes on, so its status
		// is polled.
		final FileDownload download = start(0).startDownload("R00001");
		waitFor(() -> download.getStatu() == FileDownload.STATU_DOWNLOAD_OK);
		assertEquals("平面图.dwg", download.getFileName());
		assertEquals(50000, download.getSize());
		// The finished file must equal the whole 50000-byte drawing: the 20000 bytes already on
		// disk plus the 30000 after them.
		assertArrayEquals(dwg, Files.readAllBytes(new File(download.getFilePath()).toPath()));
		// The partial file must no longer exist once the download is done.
		assertFalse(part.exists());
	}
}
