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
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
	}

	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectionAsksForAPushCheck() {
		Application app = RuntimeEnvironment.getApplication();
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertNull(shadowOf(app).getNextStartedService());

		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(ServiceOdaCad.class.getName(), check.getComponent().getClassName());
		assertEquals(1004, check.getIntExtra("com.melsalio.SQ.START_SERVICE_TYPE", 0));
	}

	@Test
	public void finishedSystemDownloadIsRecorded() {
		Application app = RuntimeEnvironment.getApplication();
		// the system's download list, with the columns it has on a phone
		Shadow.<ShadowContextImpl> extract(app.getBaseContext()).setSystemService(Context.DOWNLOAD_SERVICE,
				new DownloadManager(app) {
					@Override
					public Cursor query(Query query) {
						MatrixCursor c = new MatrixCursor(DownloadManager.UNDERLYING_COLUMNS);
						c.addRow(new Object[] { 7, "/sdcard/Download/a.dwg", null, 4, "a.dwg", "", "http://x.example/a.dwg",
								8, null, "application/acad", 100, 0, 100, 1, "file:///sdcard/Download/a.dwg", 0 });
						return c;
					}
				});
		broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
		assertEquals("a.dwg", app.getSharedPreferences("urlfilelist", 0).getString("/sdcard/Download/a.dwg", null));
	}
}
