/*
 * Launches SplashActivity and checks what the first start leaves behind. It expects ServiceOdaCad
 * started with type 1005, and the sample drawing, the help document and every font of
 * R.array.font_list copied under MiniCAD. It also expects ActivityFileList started while the
 * splash finishes. Copying happens in the background, so the tests sleep and drain the main looper
 * up to 100 times, about 10 s, until an activity has been started. The second test shows that a
 * font already present under an upper-case name is kept and not copied again.
 */
package com.melsalio.activitys;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.melsalio.R;
import com.melsalio.TestEnv;
import com.melsalio.data.FileItem;
import com.melsalio.services.ServiceOdaCad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() {
		TestEnv.phone();
	}

	/** J1: samples and fonts copied, the start report asked for, the file list opened; J2: simple.dwg listed. */
	@Test
	public void launchCopiesSamplesReportsAndOpensFileList() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ServiceOdaCad.class.getName(), service.getComponent().getClassName());
		// Only the start type extra of the service intent is checked.
		assertEquals(1005, service.getIntExtra("com.melsalio.SQ.START_SERVICE_TYPE", 0));

		Intent next = null;
		// Each pass gives the background copy 100 ms and then runs work posted to the main thread;
		// after 100 passes next stays null and the check below fails.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(ActivityFileList.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertTrue(TestEnv.sdFile("MiniCAD/dwg/simple.dwg").length() > 0);
		assertTrue(TestEnv.sdFile("MiniCAD/dwg/MiniCADHelp.docx").length() > 0);
		for (String font : splash.getResources().getStringArray(R.array.font_list))
			assertTrue(font, TestEnv.sdFile("MiniCAD/font/" + font).length() > 0);

		// The intent the splash sent is fed to a new ActivityFileList to confirm that the copied
		// sample is listed.
		ActivityFileList list = Robolectric.buildActivity(ActivityFileList.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) list.findViewById(R.id.ID_LIST_FILE);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (rows.getAdapter().getItem(i) instanceof FileItem)
				names.add(((FileItem) rows.getAdapter().getItem(i)).getFileName());
		assertTrue(names.toString(), names.contains("simple.dwg"));
	}

	/** A font already in MiniCAD/font (in any case) is kept, not copied over. */
	@Test
	public void launchKeepsFontsAlreadyThere() throws Exception {
		String font = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.font_list)[0];
		// The upper-case name checks that the presence test ignores case.
		File mine = TestEnv.sdFile("MiniCAD/font/" + font.toUpperCase());
		java.nio.file.Files.write(mine.toPath(), "mine".getBytes());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int i = 0; i < 100 && shadowOf(splash).getNextStartedActivity() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Still the four bytes of "mine", so the existing font was not overwritten.
		assertEquals(4, mine.length());
		// No second copy exists under the name as listed.
		assertFalse(TestEnv.sdFile("MiniCAD/font/" + font).exists());
		assertTrue(TestEnv.sdFile("MiniCAD/dwg/simple.dwg").exists());
	}
}
