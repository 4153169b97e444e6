/*
 * Tests ActivityFontDown and ServiceOdaCad, with font files placed in the fonts directory under
 * TestEnv.servers() and the local MiniCAD/font directory. The screen tests use await while
 * background work runs. The update button is disabled during a download and enabled again when it
 * ends, so most waits key on that; the results are read from the hint text and the latest toast.
 * The service tests send start commands of type 1001 to queue a font name, 1002 to fetch the queue
 * and 1003 to clear it. They check which files end up in the font directory through fontsHere.
 */
package com.melsalio.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.eltalia.android.cadmini;
import com.melsalio.R;
import com.melsalio.TestEnv;
import com.melsalio.services.ServiceOdaCad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the font screen, and the renderer's missing fonts queued, fetched and unpacked by the service. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFontDownTest {
	private File serverFonts;
	private File fontDir;

	@Before
	public void setUp() throws Exception {
		TestEnv.phone();
		serverFonts = new File(TestEnv.servers(), "fonts");
		serverFonts.mkdirs();
		fontDir = TestEnv.sdFile("MiniCAD/font/x").getParentFile();
	}

	/**
	 * Writes the font under the server fonts directory and returns its bytes, so a test can
	 * compare them with the downloaded copy.
	 */
	private byte[] serverFont(String name, String text) throws Exception {
		byte[] b = text.getBytes("UTF-8");
		Files.write(new File(serverFonts, name).toPath(), b);
		return b;
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Polls for up to ten seconds, running the main looper every 20 ms so results posted from
		// background threads reach the views. The final assert fails the test if the condition
		// never held.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	@Test
	public void listsMissingFontsAndDownloadsThem() throws Exception {
		serverFont("a.shx", "font a");
		final byte[] b = serverFont("b.shx", "font b");
		// A local a.shx with other content counts as present, so only b.shx is missing: the
		// expected hint carries the count 1, and after the download a.shx still holds "mine".
		Files.write(new File(fontDir, "a.shx").toPath(), "mine".getBytes());
		final ActivityFontDown a = Robolectric.buildActivity(ActivityFontDown.class).setup().get();
		final TextView hint = (TextView) a.findViewById(R.id.ID_FONT_UPDATE_HITI);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return hint.getText().length() > 0;
			}
		});
		assertEquals("缺少1个字体, 点击下载", hint.getText().toString());
		assertTrue(a.findViewById(R.id.ID_FONT_UPDATE).isEnabled());

		a.findViewById(R.id.ID_FONT_UPDATE).performClick();
		// Checked right after the click with no idle: the progress bar is already shown and the
		// button already disabled.
		assertTrue(a.findViewById(R.id.progressBar1).isShown());
		assertFalse(a.findViewById(R.id.ID_FONT_UPDATE).isEnabled());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.ID_FONT_UPDATE).isEnabled();
			}
		});
		assertArrayEquals(b, Files.readAllBytes(new File(fontDir, "b.shx").toPath()));
		assertEquals("mine", new String(Files.readAllBytes(new File(fontDir, "a.shx").toPath())));
		assertEquals(a.getString(R.string.font_update_over), hint.getText().toString());
		assertEquals(a.getString(R.string.down_over), ShadowToast.getTextOfLatestToast());
	}

	/** A font the server does not have stops the run as failed; a second tap fetches what is left. */
	@Test
	public void failedFontIsNotTakenAsDownloadedAndIsRetried() throws Exception {
		serverFont("a.shx", "font a");
		final byte[] b = serverFont("b.shx", "font b");
		final ActivityFontDown a = Robolectric.buildActivity(ActivityFontDown.class).setup().get();
		final TextView hint = (TextView) a.findViewById(R.id.ID_FONT_UPDATE_HITI);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return hint.getText().length() > 0;
			}
		});
		new File(serverFonts, "b.shx").delete(); // 404
		Callable<Boolean> ended = new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.ID_FONT_UPDATE).isEnabled();
			}
		};
		a.findViewById(R.id.ID_FONT_UPDATE).performClick();
		await(ended);
		// The run ends as failed with the network_hiti hint, and the font that could not be
		// fetched is not written at all.
		assertEquals(a.getString(R.string.network_hiti), hint.getText().toString());
		assertFalse(new File(fontDir, "b.shx").exists());

		Files.write(new File(serverFonts, "b.shx").toPath(), b);
		a.findViewById(R.id.ID_FONT_UPDATE).performClick();
		await(ended);
		assertEquals(a.getString(R.string.down_over), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(b, Files.readAllBytes(new File(fontDir, "b.shx").toPath()));
	}

	/** Back stops the download between fonts and ends the screen. */
	@Test
	public void backStopsTheDownload() throws Exception {
		// Thirty fonts give the download enough to do that back can arrive between fonts;
		// afterwards fewer than 30 are in the directory.
		for (int i = 0; i < 30; i++)
			serverFont("f" + i + ".shx", "font " + i);
		final ActivityFontDown a = Robolectric.buildActivity(ActivityFontDown.class).setup().get();
		final TextView hint = (TextView) a.findViewById(R.id.ID_FONT_UPDATE_HITI);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return hint.getText().length() > 0;
			}
		});
		a.findViewById(R.id.ID_FONT_UPDATE).performClick();
		a.findViewById(R.id.ID_BACK_BTN).performClick();
		assertTrue(a.isFinishing());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.ID_FONT_UPDATE).isEnabled();
			}
		});
		assertEquals(a.getString(R.string.network_hiti), hint.getText().toString());
		assertTrue(fontsHere().size() < 30);
	}

	@Test
	public void withoutNetworkSaysSo() {
		// With no active network, the screen toasts networkerror when it opens and again on the
		// click, and no progress is shown.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityFontDown a = Robolectric.buildActivity(ActivityFontDown.class).setup().get();
		assertEquals(a.getString(R.string.networkerror), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.ID_FONT_UPDATE).performClick();
		assertEquals(a.getString(R.string.networkerror), ShadowToast.getTextOfLatestToast());
		assertFalse(a.findViewById(R.id.progressBar1).isShown());
	}

	/** The renderer's callback: hz*, *.ttc and font_replace names are not queued, in any case. */
	@Test
	public void pushFontFileQueuesOnlyFontsToFetch() {
		// Of the seven names, only romans.shx and gbcbig.shx are queued, in call order; hz names,
		// .ttc files and the others are skipped whatever their case.
		for (String f : new String[] { "hztxt.shx", "HZDX.SHX", "simsun.TTC", "TXT.SHX", "simplex.shx", "romans.shx",
				"gbcbig.shx" })
			cadmini.onPushFontFile(f);
		List<String> queued = new ArrayList<String>();
		Intent i;
		// Drains every service start the callback asked for; each must be a ServiceOdaCad start of
		// type 1001 that carries the font name.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			assertEquals(ServiceOdaCad.class.getName(), i.getComponent().getClassName());
			assertEquals(1001, i.getIntExtra("com.melsalio.SQ.START_SERVICE_TYPE", 0));
			queued.add(i.getStringExtra("com.melsalio.SQ.SERVICE_FONT_FILE"));
		}
		assertEquals(Arrays.asList("romans.shx", "gbcbig.shx"), queued);
	}

	private static void send(ServiceController<ServiceOdaCad> svc, int type, String font) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ServiceOdaCad.class)
				.putExtra("com.melsalio.SQ.START_SERVICE_TYPE", type);
		if (font != null)
			i.putExtra("com.melsalio.SQ.SERVICE_FONT_FILE", font);
		// Delivers the intent straight to onStartCommand with start id 1, as the system would for
		// a started service.
		svc.withIntent(i).startCommand(0, 1);
	}

	/** 1001 queues (once per name, any case), 1002 fetches each as .gz, resuming a part left before, and unpacks it. */
	@Test
	public void queuedFontsArriveUnpacked() throws Exception {
		final byte[] romans = serverFont("romans.shx", "romans font data, long enough to be cut in two");
		final byte[] gb = serverFont("gbcbig.shx", "gbcbig font data");
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bo);
		gz.write(romans);
		gz.close();
		// Leaves the first 20 bytes of the gzip data as romans.shx.gz.sdl, so the fetch must
		// resume from that part and still unpack to the full font.
		Files.write(new File(fontDir, "romans.shx.gz.sdl").toPath(), Arrays.copyOf(bo.toByteArray(), 20));

		ServiceController<ServiceOdaCad> svc = Robolectric.buildService(ServiceOdaCad.class).create();
		send(svc, 1001, "romans.shx");
		// The same name in upper case is not queued a second time.
		send(svc, 1001, "ROMANS.SHX");
		send(svc, 1001, "gbcbig.shx");
		send(svc, 1002, null);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return new File(fontDir, "gbcbig.shx").exists();
			}
		});
		assertArrayEquals(romans, Files.readAllBytes(new File(fontDir, "romans.shx").toPath()));
		assertArrayEquals(gb, Files.readAllBytes(new File(fontDir, "gbcbig.shx").toPath()));
		// Only the two unpacked fonts remain, so the .gz and .sdl files are gone after unpacking.
		assertEquals(Arrays.asList("gbcbig.shx", "romans.shx"), fontsHere());
	}

	/** 1003 (a drawing opens) empties the queue; a .gz that does not unpack is dropped, then fetched anew. */
	@Test
	public void queueClearedAndBrokenGzDropped() throws Exception {
		final byte[] romans = serverFont("romans.shx", "romans");
		ServiceController<ServiceOdaCad> svc = Robolectric.buildService(ServiceOdaCad.class).create();
		send(svc, 1001, "romans.shx");
		send(svc, 1003, null);
		send(svc, 1002, null);
		// There is nothing to wait for when nothing should appear, so the test sleeps a fixed 300
		// ms and runs the looper once before checking.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fontsHere().isEmpty());

		// A .gz that does not unpack is deleted and the directory empties; the fetch after that
		// downloads a good copy.
		Files.write(new File(fontDir, "romans.shx.gz").toPath(), "not gzip".getBytes());
		send(svc, 1001, "romans.shx");
		send(svc, 1002, null);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return fontsHere().isEmpty();
			}
		});
		send(svc, 1001, "romans.shx");
		send(svc, 1002, null);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return fontsHere().contains("romans.shx");
			}
		});
		assertArrayEquals(romans, Files.readAllBytes(new File(fontDir, "romans.shx").toPath()));
	}

	private List<String> fontsHere() {
		// Sorts the listing so tests can compare it against a fixed order.
		String[] n = fontDir.list();
		Arrays.sort(n);
		return Arrays.asList(n);
	}
}
