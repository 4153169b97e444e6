/*
 * Runs the app headlessly as one JUnit test under Robolectric. It starts server.CadServers on a
 * data directory, resolves this package's launcher activity and builds it, then pumps started
 * services and the main looper until that activity starts another one. It then builds the second
 * activity and prints its title and the paths of its FileItem rows. runServices drains every
 * recorded service start and keeps one created controller per service class in a static map, so
 * later intents reach the same instance.
 */
package com.melsalio;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, which plays the phone: storage mounted, the servers'
 * replacement on this machine, SplashActivity launched as the launcher would, the services it
 * starts run, and the file list it reaches printed. Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// The data directory comes from the system property servers.data and defaults to
		// target/server-data under the working directory; mkdirs does nothing when the directory
		// already exists.
		File data = new File(System.getProperty("servers.data", "target/server-data"));
		data.mkdirs();
		new server.CadServers(data, 80).start();
		TestEnv.phone();

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity that answers MAIN/LAUNCHER inside this package; get(0) throws
		// IndexOutOfBoundsException if none is declared.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		// setup() takes the activity through create, start, resume and visible, so whatever its
		// onCreate posts or starts is already queued when the loop below begins.
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		System.out.println("started " + activity.getClass().getSimpleName() + ", storage "
				+ Environment.getExternalStorageDirectory());

		Intent next;
		// Polls for up to 10000 ms. Each round feeds pending service intents, runs the main
		// looper's queued tasks and sleeps 100 ms, and the loop stops as soon as the activity has
		// started another one.
		long end = System.currentTimeMillis() + 10000;
		while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			runServices();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// A last drain runs services that were started during the final round. If time ran out
		// with no activity started, next is null and getComponent throws NullPointerException.
		runServices();
		Activity list = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter rows = ((ListView) list.findViewById(R.id.ID_LIST_FILE)).getAdapter();
		System.out.println(list.getClass().getSimpleName() + ": " + list.getTitle());
		// Rows whose item is not a FileItem are skipped, so only file entries are printed.
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) instanceof com.melsalio.data.FileItem)
				System.out.println("  " + ((com.melsalio.data.FileItem) rows.getItem(i)).getPathName());
	}

	/**
	 * Keyed by service class name; being static, it keeps controllers for as long as the class is
	 * loaded.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	/** The host's part for startService: create each started service once and hand it each intent. */
	private static void runServices() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		// getNextStartedService pops the recorded start requests in order, so each intent is
		// handled exactly once.
		while ((intent = app.getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			// create() runs onCreate only the first time a class is seen, as on a device where
			// another startService reaches the running service.
			if (!services.containsKey(name))
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
			// Every intent goes to onStartCommand with flags 0 and start id 1.
			services.get(name).withIntent(intent).startCommand(0, 1);
		}
	}
}
