/*
 * Runs ActivityFileExplorer and SearchResultActivity over small trees written to external storage.
 * It covers listing and icons, opening folders, images, drawings and other files, climbing above
 * the storage root, and the name search. Each test resets the static _currentPath so the explorer
 * starts at FileUtil.getSDPath(). Rows are read back as FileItem names from the android.R.id.list
 * adapter, and taps use a row's index. Searches finish off the main thread, so awaitSearch waits
 * for the progress view while idling the main looper.
 */
package com.melsalio.activitys;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsalio.R;
import com.melsalio.TestEnv;
import com.melsalio.data.FileItem;
import com.melsalio.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityFileExplorerTest {

	private String root;

	@Before
	public void setUp() {
		TestEnv.phone();
		root = FileUtil.getSDPath();
		// a new start of the app begins at the storage root
		ActivityFileExplorer._currentPath = root;
	}

	private static File put(String path) throws Exception {
		File f = TestEnv.sdFile(path);
		// Each file's content is its own path, so no file is empty.
		Files.write(f.toPath(), path.getBytes());
		return f;
	}

	private static List<String> rows(Activity a) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((FileItem) list.getAdapter().getItem(i)).getFileName());
		return names;
	}

	private static void tap(Activity a, String name) {
		// Taps by the row's position in the adapter, found by its file name.
		shadowOf((ListView) a.findViewById(android.R.id.list)).performItemClick(rows(a).indexOf(name));
	}

	private static String path(Activity a) {
		return ((TextView) a.findViewById(R.id.current_path_view)).getText().toString();
	}

	private static void back(Activity a) {
		// Only a key down is dispatched, and the tests expect it to be enough to go back.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Waits for the search thread and the ring's thread to hand their results to the list. */
	private static void awaitSearch(Activity a) throws Exception {
		View ring = a.findViewById(R.id.tasks_view_file);
		// 500 rounds of 20 ms give a search up to ten seconds. Each round idles the main looper so
		// the posted results reach the list.
		for (int i = 0; i < 500 && ring.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, ring.getVisibility());
	}

	private static String history() throws Exception {
		return new String(Files.readAllBytes(TestEnv.sdFile("MiniCAD/font/browshistory.txt").toPath()),
				StandardCharsets.UTF_8);
	}

	@Test
	public void browsesOpensAndClimbs() throws Exception {
		File pic = put("Pics/a.png");
		File dwg = put("b.dwg");
		File doc = put("note.txt");
		put("Zed/z.dwg");
		TestEnv.sdFile("MiniCAD/font/browshistory.txt"); // the history's folder, made at the first start
		ActivityFileExplorer a = Robolectric.buildActivity(ActivityFileExplorer.class).setup().get();
		assertEquals(root, path(a));
		// Folders come before files, each group in name order; MiniCAD is listed because of the
		// history folder made above.
		assertEquals(Arrays.asList("MiniCAD", "Pics", "Zed", "b.dwg", "note.txt"), rows(a));
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// Row 1 is Pics with the folder icon; row 3 is b.dwg with the plain file icon.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Pics", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
		assertEquals(R.drawable.folder_icon_default,
				shadowOf(((ImageView) row.findViewById(R.id.file_icon)).getDrawable()).getCreatedFromResId());
		row = list.getAdapter().getView(3, null, list);
		assertEquals(R.drawable.file_icon_default,
				shadowOf(((ImageView) row.findViewById(R.id.file_icon)).getDrawable()).getCreatedFromResId());

		// a folder opens; an image opens in the picture viewer and enters the history
		tap(a, "Pics");
		assertEquals(pic.getParent(), path(a));
		tap(a, "a.png");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityPicture.class.getName(), next.getComponent().getClassName());
		assertEquals(pic.getPath(), next.getStringExtra(ActivityFileExplorer.PIC_FILE));

		// up climbs; a drawing opens in the viewer; other files go to the system by MIME type
		a.findViewById(R.id.path_pane_up_level).performClick();
		assertEquals(root, path(a));
		tap(a, "b.dwg");
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityDrawDwg.class.getName(), next.getComponent().getClassName());
		assertEquals(dwg.getPath(), next.getStringExtra(ActivityFileExplorer.DWG_FILE));
		tap(a, "note.txt");
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(Uri.fromFile(doc), next.getData());
		assertEquals("text/plain", next.getType());
		// the image again: it moves to the end of the history; the text file is not recorded
		tap(a, "Pics");
		tap(a, "a.png");
		// One line per opening, as path, a tab and the name. a.png was opened again, so it now
		// follows b.dwg, and note.txt has no line.
		assertEquals(dwg.getPath() + "\tb.dwg\n" + pic.getPath() + "\ta.png\n", history());
		// Cleared so the later assertNull sees only what the tap on the deleted file starts.
		shadowOf(a).clearNextStartedActivities();

		// a file gone since the listing gives a hint with its path
		back(a);
		assertEquals(root, path(a));
		assertTrue(dwg.delete());
		tap(a, "b.dwg");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.id_downfile_fillnull) + dwg.getPath(), ShadowToast.getTextOfLatestToast());

		// above the storage root: up gives the top hint, Back closes
		String top = new File(root).getParent();
		a.findViewById(R.id.path_pane_up_level).performClick();
		assertEquals(top, path(a));
		a.findViewById(R.id.path_pane_up_level).performClick();
		assertEquals("已经是顶层目录 ", ShadowToast.getTextOfLatestToast());
		assertEquals(top, path(a));
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void searchesBelowTheFolderByNameAnyCaseAndDepth() throws Exception {
		put("plan-root.dwg");
		put("Plans/Site PLAN.dwg");
		put("Plans/plan-old.zip");
		put("Plans/readme.txt");
		// d1 to d13 are 13 folders, so plan.pdf in d14 lies one level deeper than the search
		// reaches.
		String deep = "Plans/d1/d2/d3/d4/d5/d6/d7/d8/d9/d10/d11/d12/d13/";
		put(deep + "deep plan.pdf");
		put(deep + "d14/plan.pdf");
		ActivityController<ActivityFileExplorer> c = Robolectric.buildActivity(ActivityFileExplorer.class).setup();
		ActivityFileExplorer a = c.get();
		tap(a, "Plans");
		a.findViewById(R.id.id_search_button).performClick();
		// the search box hands its query over as the system does to a single-top searchable
		ActivityInfo info = a.getPackageManager().getActivityInfo(a.getComponentName(), PackageManager.GET_META_DATA);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
		assertEquals(R.xml.sreachable, info.metaData.getInt("android.app.searchable"));
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Plan"));
		assertEquals("搜索：Plan", path(a));
		awaitSearch(a);
		// found 13 folders deep; one level further nothing is searched or listed
		assertEquals(Arrays.asList("Site PLAN.dwg", "deep plan.pdf"), rows(a));
		assertEquals("搜索：", path(a));
		tap(a, "deep plan.pdf");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TestEnv.sdFile(deep + "deep plan.pdf"), new File(next.getData().getPath()));
		// Back leaves the results for the folder searched
		back(a);
		assertEquals(TestEnv.sdFile("Plans").getPath(), path(a));
		// The listing after Back is in plain character order: "Site" sorts before "plan" because
		// capitals come first.
		assertEquals(Arrays.asList("d1", "Site PLAN.dwg", "plan-old.zip", "readme.txt"), rows(a));
	}

	@Test
	public void searchResultListsQueryMatchesAndOpensThem() throws Exception {
		File note = put("docs/Note.txt");
		File notes = put("docs/old/NOTES.doc");
		put("docs/notice.txt");
		ActivityController<SearchResultActivity> c = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra("query", "Note")).setup();
		SearchResultActivity a = c.get();
		assertEquals("搜索：Note", ((TextView) a.findViewById(R.id.tvquery)).getText().toString());
		awaitSearch(a);
		// NOTES matches Note in any case and sorts first because 'E' precedes 'e'; notice.txt does
		// not contain "note".
		assertEquals(Arrays.asList("NOTES.doc", "Note.txt"), rows(a));
		tap(a, "Note.txt");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(Uri.fromFile(note), next.getData());
		assertTrue(notes.delete());
		tap(a, "NOTES.doc");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.id_downfile_fillnull) + notes.getPath(), ShadowToast.getTextOfLatestToast());
		// a new query from the search box lists its own matches
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "notice"));
		awaitSearch(a);
		assertEquals(Arrays.asList("notice.txt"), rows(a));
		a.findViewById(R.id.back_home).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void fileNoAppOpensGivesHint() throws Exception {
		put("r.pdf");
		ActivityFileExplorer a = Robolectric.buildActivity(ActivityFileExplorer.class).setup().get();
		// With checkActivities on, startActivity fails when no installed activity resolves the
		// intent, and the explorer answers that failure with file_open_fail.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no viewer installed
		tap(a, "r.pdf");
		assertEquals(a.getString(R.string.file_open_fail), ShadowToast.getTextOfLatestToast());
	}
}
