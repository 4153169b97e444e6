/*
 * Drives ActivityFileList under Robolectric in the same way for every test: put writes files under
 * the test storage, start builds the activity, and helpers such as tap, longPress, tab, pull and
 * click act on it. The tests then check the adapter's file names, the latest toast, the next
 * started intent or the SharedPreferences stores. Every acting helper ends with idle, so the
 * background scan has settled before any assertion runs. setUp must run before start, because the
 * activity reads the static selectedITtem and the static editors of FileActivityHepler that setUp
 * resets. The last test also checks BroadcastActivity's conversion of the history map to text and
 * back.
 */
package com.melsalio.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melsalio.R;
import com.melsalio.TestEnv;
import com.melsalio.data.FileItem;
import com.melsalio.utils.FileActivityHepler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2-J6 on the file list, started as SplashActivity starts it, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFileListTest {

	/**
	 * Kept beside the activity so a test can drive the lifecycle, as j3 does with pause and resume
	 * to reach the history view.
	 */
	private ActivityController<ActivityFileList> ctl;
	private ActivityFileList act;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestEnv.phone();
		// Builds a child path only to create its parent, the MiniCAD/font directory, which the
		// history test later writes browshistory.txt into.
		TestEnv.sdFile("MiniCAD/font/x").getParentFile().mkdirs(); // made by SplashActivity
		// Static state outlives a test in the sandbox: the list shown, and the helper's editors bound to the first app.
		ActivityFileList.selectedITtem = "allimg";
		// Each pair names a static field of FileActivityHepler and a preferences file. For
		// example, the field editor gets an editor of "files" from the current application, so the
		// tests' reads through store("files") and store("collect") see what the activity wrote.
		String[][] eds = { { "editor", "files" }, { "eds", "collect" }, { "edDocList", "FDocList" } };
		for (String[] e : eds) {
			Field f = FileActivityHepler.class.getDeclaredField(e[0]);
			f.setAccessible(true);
			f.set(null, RuntimeEnvironment.getApplication().getSharedPreferences(e[1], 0).edit());
		}
	}

	/**
	 * Writes 2048 zero bytes so the file is not empty; scanFiltersAndLevels shows that a
	 * zero-length file is not listed.
	 */
	private static File put(String path) throws Exception {
		File f = TestEnv.sdFile(path);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[2048]);
		out.close();
		return f;
	}

	private void start() {
		ctl = Robolectric.buildActivity(ActivityFileList.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityFileList.class)).setup();
		act = ctl.get();
		list = (ListView) act.findViewById(R.id.ID_LIST_FILE);
		idle();
	}

	/** Runs the main thread's work, and waits for a running scan (its progress bar) to end. */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		// Waits at most 500 rounds of 10 ms, about five seconds; if the bar is still visible after
		// that, the loop stops without failing and the assertions run anyway.
		for (int i = 0; i < 500 && act.findViewById(R.id.ID_REF_PRGRSSBAR).getVisibility() == View.VISIBLE; i++) {
			LockSupport.parkNanos(10000000); // real time: the scan runs on AsyncTask's threads
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		// Skips adapter items that are not FileItem, so the result holds only file names, in
		// adapter order.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof FileItem)
				names.add(((FileItem) list.getAdapter().getItem(i)).getFileName());
		return names;
	}

	private View row(String name) {
		// Turns the name's index into a child index by adding the header count and taking off the
		// first visible position. For example, index 0 with one header and nothing scrolled gives
		// child 1. The row must be on screen, or getChildAt has nothing to return.
		return list.getChildAt(names().indexOf(name) + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private void tap(String name) {
		View row = row(name);
		// Asks the list for the row's own position, so the header offset used by row() is not
		// added twice.
		list.performItemClick(row, list.getPositionForView(row), 0);
		idle();
	}

	private void click(int id) {
		act.findViewById(id).performClick();
		idle();
	}

	/** A slide-menu tab: 0 drawings, 1 documents, 2 collection. */
	private void tab(int i) {
		// Searches the whole window by tag, because the tab views are found by their menusStr text
		// rather than by id.
		act.getWindow().getDecorView().findViewWithTag(ActivityFileList.menusStr[i]).performClick();
		idle();
	}

	/** Pulls the list down from its top and lets go. */
	private void pull() {
		long t = SystemClock.uptimeMillis();
		// A press near the top at y=5, a move to 400 and a release there make a 395 pixel drag
		// down; all three events share one timestamp.
		int[] ys = { 5, 400, 400 };
		for (int i = 0; i < 3; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 10, ys[i], 0));
		idle();
	}

	private void longPress(String name, String entry) {
		list.showContextMenuForChild(row(name));
		idle();
		// The context menu appears as an AlertDialog; the entry whose text equals entry is
		// clicked, and if none matches, nothing is clicked.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (items.getAdapter().getItem(i).toString().equals(entry))
				items.performItemClick(null, i, i);
		idle();
	}

	private String s(int id) {
		return act.getString(id);
	}

	private void ok() {
		// Presses the positive button of the most recent alert dialog, which confirms a delete, a
		// rename prompt or the prompt shown for a collected file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void rename(String newName) {
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.file_name)).setText(newName);
		ok();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private Intent next() {
		return shadowOf(act).getNextStartedActivity();
	}

	private Map<String, ?> store(String name) {
		return act.getSharedPreferences(name, 0).getAll();
	}

	@Test
	public void j2ListsAndTabs() throws Exception {
		put("MiniCAD/dwg/a.dwg");
		put("MiniCAD/dwg/p.png");
		put("MiniCAD/dwg/h.docx");
		start();
		// The drawings tab lists drawings and pictures together, and the documents tab lists the
		// .docx alone.
		assertEquals(new HashSet<String>(Arrays.asList("a.dwg", "p.png")), new HashSet<String>(names()));
		tab(1);
		assertEquals(Arrays.asList("h.docx"), names());
		tab(2);
		assertEquals(0, names().size());
		// The expected toast is the string resource followed by one space, the form the activity
		// shows for an empty collection.
		assertEquals(s(R.string.id_abrower_fillnull) + " ", toast());
		click(R.id.ID_REF_BTN);
		assertEquals(s(R.string.id_reFileCol), toast());
		click(R.id.lastOpen);
		assertEquals(s(R.string.id_abrower_his) + " ", toast());
	}

	@Test
	public void j3TapOpensFileAndRecordsHistory() throws Exception {
		File dwg = put("MiniCAD/dwg/a.dwg"), png = put("MiniCAD/dwg/p.png"), pdf = put("MiniCAD/dwg/r.pdf");
		start();
		tap("a.dwg");
		Intent i = next();
		// A drawing opens ActivityDrawDwg with its full path in the DWG_FILE extra, and a picture
		// passes its path in PIC_FILE.
		assertEquals(ActivityDrawDwg.class.getName(), i.getComponent().getClassName());
		assertEquals(dwg.getPath(), i.getStringExtra("com.melsalio.SQ.DWG_FILE"));
		tap("p.png");
		assertEquals(png.getPath(), next().getStringExtra("com.melsalio.SQ.PIC_FILE"));
		tab(1);
		tap("r.pdf");
		i = next();
		// A PDF is handed to another app as an ACTION_VIEW intent carrying the file URI and its
		// MIME type.
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.fromFile(pdf), i.getData());
		assertEquals("application/pdf", i.getType());
		// Once the file is deleted, tapping its stale row gives a toast made of the resource text
		// with the path appended, and nothing is started.
		pdf.delete();
		tap("r.pdf");
		assertEquals(s(R.string.id_downfile_fillnull) + pdf.getPath(), toast());
		ctl.pause().resume();
		click(R.id.lastOpen);
		// The history lists the most recent file first: p.png was opened after a.dwg. The PDF,
		// opened through ACTION_VIEW and later missing, is not in the list.
		assertEquals(Arrays.asList("p.png", "a.dwg"), names());
	}

	@Test
	public void j4LongPressMenu() throws Exception {
		File a = put("MiniCAD/dwg/a.dwg");
		put("MiniCAD/dwg/b.dwg");
		start();
		// Runs each menu entry in turn: rename, delete, add to the collection, remove from the
		// collection, and delete from the browsing history, which needs b.dwg to have been opened
		// first.
		longPress("a.dwg", s(R.string.file_rename));
		rename("c.dwg");
		assertFalse(a.exists());
		assertTrue(names().contains("c.dwg") && new File(a.getParent(), "c.dwg").exists());
		longPress("c.dwg", s(R.string.file_delete));
		ok();
		assertEquals(Arrays.asList("b.dwg"), names());
		assertFalse(new File(a.getParent(), "c.dwg").exists());
		longPress("b.dwg", s(R.string.file_collect));
		tab(2);
		assertEquals(Arrays.asList("b.dwg"), names());
		longPress("b.dwg", s(R.string.file_delcol));
		ok();
		assertEquals(0, names().size());
		tab(0);
		tap("b.dwg");
		click(R.id.lastOpen);
		// This entry's text is the delete string joined to the browsing-history string.
		longPress("b.dwg", s(R.string.file_delete) + s(R.string.file_Browsing_history));
		ok();
		assertEquals(0, names().size());
	}

	@Test
	public void j5Share() throws Exception {
		File a = put("MiniCAD/dwg/a.dwg");
		start();
		// The share button is inside the row; the started intent wraps the ACTION_SEND intent in
		// EXTRA_INTENT, and the file URI goes in EXTRA_STREAM.
		row("a.dwg").findViewById(R.id.ID_SHARE).performClick();
		Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));
		click(R.id.ID_S_MENU_WEBCHAT);
		assertEquals(s(R.string.file_shareText),
				((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void j6SideMenuOpensScreens() throws Exception {
		start();
		View open = act.findViewById(R.id.ID_S_MENU_OPEN);
		// The side menu stays hidden until ID_DOWN_BTN opens it, and ID_S_MENU_FILE closes it
		// again.
		assertFalse(open.isShown());
		click(R.id.ID_DOWN_BTN);
		assertTrue(open.isShown());
		// ids and screens are parallel arrays. With no saved PC, both ID_S_MENU_SCAN and
		// ID_S_CS_DRAW start CaptureActivity.
		int[] ids = { R.id.ID_S_MENU_OPEN, R.id.ID_S_MENU_SCAN, R.id.ID_S_ED_DRAW, R.id.ID_S_CS_DRAW,
				R.id.ID_S_MENU_ASKPRICE, R.id.ID_S_MENU_FONT, R.id.ID_S_MENU_SETTING, R.id.ID_S_MENU_FEEDBACK };
		Class<?>[] screens = { ActivityFileExplorer.class, CaptureActivity.class, ActivityDownFile.class,
				CaptureActivity.class, ActivityBrowser.class, ActivityFontDown.class, ActivitySetting.class,
				ActivityOpinion.class };
		for (int i = 0; i < ids.length; i++) {
			click(ids[i]);
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
		// a saved PC goes to the transfer screen; an installed store app is opened instead of the page
		act.getSharedPreferences("sp_pc", 0).edit().putString("pc", "PC").commit();
		click(R.id.ID_S_CS_DRAW);
		assertEquals(ConnectTransferActivity.class.getName(), next().getComponent().getClassName());
		PackageInfo store = new PackageInfo();
		store.packageName = ActivityFileList.PCW_STORE_PKG;
		shadowOf(act.getPackageManager()).installPackage(store);
		click(R.id.ID_S_MENU_ASKPRICE);
		// With the store package installed, the next intent's action equals that package name
		// instead of opening ActivityBrowser.
		assertEquals(ActivityFileList.PCW_STORE_PKG, next().getAction());
		click(R.id.ID_S_MENU_FILE);
		assertFalse(open.isShown());
		// Back on this screen shows the exit hint toast, again with a trailing space.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(s(R.string.out_hint) + " ", toast());
	}

	@Test
	public void scanFiltersAndLevels() throws Exception {
		// pic.png at the top level is left out, while in.jpg under MiniCAD/dwg is listed. The
		// hidden .h directory is skipped, and deep.dxf, 13 directories down, is found while
		// deeper.dwg, 14 down, is not. The empty empty.dwg is skipped too.
		put("x.dwg");
		put("pic.png");
		put("MiniCAD/dwg/in.jpg");
		put("MiniCAD/dwg/.h/hid.dwg");
		put("1/2/3/4/5/6/7/8/9/10/11/12/13/deep.dxf");
		put("1/2/3/4/5/6/7/8/9/10/11/12/13/14/deeper.dwg");
		TestEnv.sdFile("empty.dwg").createNewFile();
		put("docs/r.pdf");
		start();
		click(R.id.ID_REF_BTN);
		assertEquals(new HashSet<String>(Arrays.asList("x.dwg", "in.jpg", "deep.dxf")), new HashSet<String>(names()));
		tab(1);
		// On the documents tab, the pull gesture alone starts the scan that finds docs/r.pdf.
		pull();
		assertEquals(Arrays.asList("r.pdf"), names());
	}

	@Test
	public void pullClosesOnHistoryAndScansAgainAfterAScanEndedThere() throws Exception {
		start();
		// No idle here, so the scan started by the button is still running when the history view
		// opens.
		act.findViewById(R.id.ID_REF_BTN).performClick();
		click(R.id.lastOpen); // the button's scan ends while the history shows
		pull();
		// Adapter row 0 is the pull header; its progress indicator must be gone after a pull on
		// the history view.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list)
				.findViewById(R.id.refreshable_list_progress).getVisibility());
		put("x.dwg");
		// Back on the all-images list, a pull scans again and finds the newly written x.dwg.
		click(R.id.allImg);
		pull();
		assertEquals(Arrays.asList("x.dwg"), names());
	}

	@Test
	public void listNewestFirstWhenFilesShareATime() throws Exception {
		// 64 files share three timestamps, base plus i % 3 minutes: f0, f3 and so on get the base,
		// while f2 and f5 get the base plus 120000. The loop checks that times never increase over
		// adapter items 1 to 64, the 64 file rows after the first item.
		for (int i = 0; i < 64; i++)
			put("MiniCAD/dwg/f" + i + ".dwg").setLastModified(1500000000000L + i % 3 * 60000);
		start();
		tab(0);
		assertEquals(64, names().size());
		for (int i = 2; i <= 64; i++)
			assertTrue(((FileItem) list.getAdapter().getItem(i - 1)).getTime()
					>= ((FileItem) list.getAdapter().getItem(i)).getTime());
	}

	@Test
	public void samplesProtectedAndStoresFollowRenameAndDelete() throws Exception {
		// The sample files simple.dwg and MiniCADHelp.docx refuse rename and delete with the
		// id_filelist_simple toast and stay on disk.
		File simple = put("MiniCAD/dwg/simple.dwg"), help = put("MiniCAD/dwg/MiniCADHelp.docx");
		File k = put("MiniCAD/dwg/k.dwg"), m = new File(k.getParent(), "m.dwg");
		start();
		longPress("simple.dwg", s(R.string.file_rename));
		assertEquals(s(R.string.id_filelist_simple), toast());
		longPress("simple.dwg", s(R.string.file_delete));
		assertEquals(s(R.string.id_filelist_simple), toast());
		tab(1);
		longPress("MiniCADHelp.docx", s(R.string.file_delete));
		assertEquals(s(R.string.id_filelist_simple), toast());
		assertTrue(simple.exists() && help.exists());
		tab(0);
		longPress("k.dwg", s(R.string.file_collect));
		longPress("k.dwg", s(R.string.file_rename));
		// Renaming a collected file first asks for confirmation; only then does the rename prompt
		// open.
		ok(); // it is collected: confirm
		rename("");
		assertEquals(s(R.string.file_namecannotempty), toast());
		longPress("k.dwg", s(R.string.file_rename));
		ok();
		rename("simple.dwg");
		assertEquals(s(R.string.file_exists), toast());
		// An empty name and a name already taken are both refused, and the "files" store still
		// holds k's old path.
		assertTrue(store("files").containsKey(k.getPath()));
		longPress("k.dwg", s(R.string.file_rename));
		ok();
		rename("m.dwg");
		// After the rename, the "files" store holds the new path in place of the old, and the
		// collection entry follows it to m.dwg.
		assertEquals(new HashSet<String>(Arrays.asList(simple.getPath(), m.getPath())), store("files").keySet());
		assertEquals(m.getPath(), store("collect").keySet().iterator().next());
		longPress("m.dwg", s(R.string.file_delete));
		ok();
		assertEquals(new HashSet<String>(Arrays.asList(simple.getPath())), store("files").keySet());
		assertEquals(0, store("collect").size());
	}

	@Test
	public void historyFileKeepsOrderAndReopenedGoesLast() throws Exception {
		// A LinkedHashMap keeps insertion order, so the round trip through text can be checked for
		// order as well as for content.
		LinkedHashMap<String, String> his = new LinkedHashMap<String, String>();
		his.put("/s/b.dwg", "b.dwg");
		his.put("/s/a.dwg", "a.dwg");
		his.put("/s/c.png", "c.png");
		String text = BroadcastActivity.transMapToStringBrowsHis(his);
		assertEquals(new ArrayList<Object>(his.entrySet()),
				new ArrayList<Object>(BroadcastActivity.transStringToMapHis(text).entrySet()));
		File file = TestEnv.sdFile("MiniCAD/font/browshistory.txt");
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		start();
		// Saving an entry that is already there moves it to the end, so b moves from first to
		// last: a, c, b.
		act.saveSPStringValueHis("/s/b.dwg", "b.dwg");
		assertEquals(Arrays.asList("/s/a.dwg", "/s/c.png", "/s/b.dwg"), new ArrayList<String>(
				BroadcastActivity.transStringToMapHis(new String(Files.readAllBytes(file.toPath()), "UTF-8")).keySet()));
	}
}
