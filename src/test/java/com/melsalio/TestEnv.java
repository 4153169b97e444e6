/*
 * Sets up the device state the Robolectric tests rely on. phone() marks external storage mounted
 * and reports a connected Wi-Fi network. servers() starts one local server.CadServers on port 80
 * for the whole test run and empties its data folder before returning it. sdFile() resolves a path
 * under external storage and creates its parent folders. Tests call phone() and servers() from
 * @Before, so each one sees a connected phone and an empty server folder.
 */
package com.melsalio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/** What the tests play of the phone: mounted storage, a connected network, the servers' replacement. */
public final class TestEnv {

	/**
	 * Created by the first servers() call and reused by every later call; it is never stopped
	 * here.
	 */
	private static server.CadServers servers;
	private static File serverData;

	private TestEnv() {
	}

	/** Storage mounted, Wi-Fi connected, as on a phone in use. */
	public static void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The servers' replacement on 127.0.0.1:80, started once; its data folder, emptied for each test. */
	public static synchronized File servers() throws Exception {
		if (servers == null) {
			serverData = Files.createTempDirectory("servers").toFile();
			servers = new server.CadServers(serverData, 80);
			servers.start();
		}
		// Only the folder's contents are removed, so the running server keeps the same root
		// directory between tests.
		for (File f : serverData.listFiles())
			delete(f);
		return serverData;
	}

	/**
	 * Works depth first: children go before their folder, because File.delete() cannot remove a
	 * non-empty directory. listFiles() returns null for a plain file, which ends the recursion.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** A file in the phone's storage, with its folders made. */
	public static File sdFile(String path) {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		return f;
	}
}
