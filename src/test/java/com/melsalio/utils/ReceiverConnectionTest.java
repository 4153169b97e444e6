/*
 * Robolectric tests of the app's receivers for connectivity changes and finished system downloads,
 * driven by broadcasts sent on the application. network() sets what ConnectivityManager reports
 * for one network type, and downloads() makes DownloadManager return one fixed row. broadcast()
 * sends an intent and idles the main looper, so the receiver runs before the asserts. A connected
 * network must start ServiceOdaCad with type 1004, and a completed download must be recorded in
 * the urlfilelist preferences as its path mapped to its file name.
 */
package com.melsalio.utils;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.melsalio.services.ServiceOdaCad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiverConnectionTest {

	private static void network(int type, NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null state removes that network type, as on a phone without mobile data; otherwise an
		// available network in the given state is set.
		shadowOf(cm).setNetworkInfo(type, null == state ? null : ShadowNetworkInfo.newInstance(null, type, 0, true, state));
	}

	/** The system's download list holding one download, with the columns it has on a phone. */
	private static MatrixCursor downloads(String path, String description) {
		Application app = RuntimeEnvironment.getApplication();
		// The row below must give one value per column of UNDERLYING_COLUMNS, in order, and its id
		// 7 is the one COMPLETE carries.
		final MatrixCursor c = new MatrixCursor(DownloadManager.UNDERLYING_COLUMNS);
		c.addRow(new Object[] { 7, path, null, 4, "a.dwg", description, "http://x.example/a.dwg",
				8, null, "application/acad", 100, 0, 100, 1, "file:///sdcard/Download/a.dwg", 0 });
		// The download service is replaced on the base context, so whatever query the receiver
		// makes gets this same cursor.
		Shadow.<ShadowContextImpl> extract(app.getBaseContext()).setSystemService(Context.DOWNLOAD_SERVICE,
				new DownloadManager(app) {
					@Override
					public Cursor query(Query query) {
						return c;
					}
				});
		// The cursor is returned so a test can check afterwards whether the receiver closed it.
		return c;
	}

	/**
	 * One intent is reused by every test, and its id 7 matches the row that downloads() builds.
	 */
	private static final Intent COMPLETE = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
			.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L);

	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// sendBroadcast only queues the delivery, and idling runs the receiver before the test
		// checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectionAsksForAPushCheck() {
		Application app = RuntimeEnvironment.getApplication();
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// With both networks down, no service start may be recorded.
		assertNull(shadowOf(app).getNextStartedService());

		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(ServiceOdaCad.class.getName(), check.getComponent().getClassName());
		assertEquals(1004, check.getIntExtra("com.melsalio.SQ.START_SERVICE_TYPE", 0));
	}

	/** A phone without mobile network: Wi-Fi asks for the check, and finished downloads are handled. */
	@Test
	public void withoutMobileNetworkWifiAsksAndDownloadsAreRecorded() {
		Application app = RuntimeEnvironment.getApplication();
		// A null state removes the mobile type altogether, so only Wi-Fi can set off the check.
		network(ConnectivityManager.TYPE_MOBILE, null);
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(1004, shadowOf(app).getNextStartedService().getIntExtra("com.melsalio.SQ.START_SERVICE_TYPE", 0));
		downloads("/sdcard/Download/a.dwg", "");
		broadcast(COMPLETE);
		assertEquals("a.dwg", app.getSharedPreferences("urlfilelist", 0).getString("/sdcard/Download/a.dwg", null));
	}

	@Test
	public void finishedSystemDownloadIsRecorded() {
		Application app = RuntimeEnvironment.getApplication();
		downloads("/sdcard/Download/a.dwg", "");
		broadcast(COMPLETE);
		assertEquals("a.dwg", app.getSharedPreferences("urlfilelist", 0).getString("/sdcard/Download/a.dwg", null));
		// one with a description of its own
		downloads("/sdcard/Download/b.dwg", "厂房图纸");
		broadcast(COMPLETE);
		// The recorded value is still the file name, not the description.
		assertEquals("b.dwg", app.getSharedPreferences("urlfilelist", 0).getString("/sdcard/Download/b.dwg", null));
		// a failed one has no file: nothing recorded, the list closed
		MatrixCursor failed = downloads(null, "");
		broadcast(COMPLETE);
		// The receiver must close the cursor even when the download has no file, and must add no
		// entry, so the count of 2 is a.dwg and b.dwg alone.
		assertTrue(failed.isClosed());
		assertEquals(2, app.getSharedPreferences("urlfilelist", 0).getAll().size());
	}
}
