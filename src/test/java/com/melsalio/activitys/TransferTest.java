/*
 * Tests PC transfer. ConnectTransferActivity lists the PCs saved in "sp_pc", mapping code to
 * display name, and a tap or a share intent starts NewFileTransferActivity. That screen lists the
 * files in the PC's folder pc/CODE under the server root, downloads into MiniCAD/share/NAME/ and
 * uploads picked files into that folder. The work runs on background threads, so until()
 * alternates draining the main looper with sleeping, and started() waits on it for the next
 * launched activity. Static state carries over between screens and tests. setUp clears
 * REQUEST_DATA and picfileArrayList, and some tests set BroadcastActivity.pcClickcode and
 * pcFileList by hand. The last two tests feed reply XML straight to DataParser.
 */
package com.melsalio.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsalio.IConstants;
import com.melsalio.R;
import com.melsalio.TestEnv;
import com.melsalio.data.FileItem;
import com.melsalio.data.PostConnectEntity;
import com.melsalio.data.PostFileListEntity;
import com.melsalio.data.PostSendFileEntity;
import com.melsalio.utils.DataParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: PC transfer through the PC server's replacement (files.example, a PC is the folder pc/CODE). */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	/**
	 * Server root for this test; each PC is a folder pc/CODE beneath it.
	 */
	private File data;

	@Before
	public void setUp() throws Exception {
		TestEnv.phone();
		data = TestEnv.servers();
		IConstants.REQUEST_DATA.clear();
		ConnectTransferActivity.picfileArrayList.clear();
		TestEnv.sdFile("MiniCAD/font/browshistory.txt"); // the folders the app's launch makes
		// Without the reset, a toast from an earlier test could satisfy a wait on
		// getTextOfLatestToast.
		ShadowToast.reset();
	}

	/**
	 * Writes pc/CODE/NAME with the given text, which both makes the PC known and gives it one
	 * file.
	 */
	private File pcFile(String code, String name, String text) throws Exception {
		File f = new File(data, "pc/" + code + "/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/**
	 * Saves the PC under its code in sp_pc with its display name, as a completed link does.
	 */
	private static void savePc(String code, String name) {
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("sp_pc", Context.MODE_PRIVATE)
				.edit().putString(code, name).commit();
	}

	/** Runs the main looper until the condition holds (threads and the server work meanwhile). */
	static void until(Callable<Boolean> done) throws Exception {
		// The condition is checked before each round, so one that already holds returns at once;
		// otherwise up to 200 rounds of about 50 ms, roughly 10 s, run before "timed out" fails.
		for (int i = 0; !done.call(); i++) {
			assertTrue("timed out", i < 200);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	static Intent started(final Activity a) throws Exception {
		// The array cell lets the callable hand out the intent it took; getNextStartedActivity
		// removes the intent from the queue, so it is fetched once and kept.
		final Intent[] next = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	private static ArrayList<String> names(ExpandableListView list, int group) {
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		ArrayList<String> n = new ArrayList<String>();
		// Children of one group in adapter order, so the string form checks both names and order.
		for (int i = 0; i < ad.getChildrenCount(group); i++)
			n.add(((FileItem) ad.getChild(group, i)).getFileName());
		return n;
	}

	@Test
	public void savedPcFilesGoBothWays() throws Exception {
		pcFile("PC1", "plan.dwg", "pc drawing");
		savePc("PC1", "办公室");
		ConnectTransferActivity c = Robolectric.buildActivity(ConnectTransferActivity.class).setup().get();
		ListView pcs = (ListView) c.findViewById(R.id.ID_FILE_TRANSTER_LIST);
		// The row shows the saved name, not the code.
		assertEquals("办公室", ((TextView) pcs.getAdapter().getView(0, null, pcs)).getText().toString());
		pcs.performItemClick(null, 0, 0);
		Intent next = started(c);
		assertEquals(NewFileTransferActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<NewFileTransferActivity> nc = Robolectric.buildActivity(NewFileTransferActivity.class, next).setup();
		final NewFileTransferActivity n = nc.get();
		final ExpandableListView list = (ExpandableListView) n.findViewById(R.id.expandableListView);
		// Group 0 holds the PC's downloadable files.
		assertEquals(n.getString(R.string.tran_file_down), list.getExpandableListAdapter().getGroup(0));
		assertEquals("[plan.dwg]", names(list, 0).toString());

		// download into MiniCAD/share/PCNAME/, then a second tap opens it
		final File got = TestEnv.sdFile("MiniCAD/share/办公室/plan.dwg");
		// Flat position 1 is the first child under the expanded group 0 header, which sits at
		// position 0.
		list.performItemClick(null, 1, 0);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ((FileItem) list.getExpandableListAdapter().getChild(0, 0)).getLoadState() == 2;
			}
		});
		assertEquals("pc drawing", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
		// The same tap on a file already downloaded opens it in ActivityDrawDwg and records its
		// path in browshistory.txt.
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(n).getNextStartedActivity();
		assertEquals(ActivityDrawDwg.class.getName(), open.getComponent().getClassName());
		assertEquals(got.getPath(), open.getStringExtra("com.melsalio.SQ.DWG_FILE"));
		assertTrue(new String(Files.readAllBytes(TestEnv.sdFile("MiniCAD/font/browshistory.txt").toPath()), "UTF-8")
				.contains(got.getPath()));

		// a picked drawing goes up to the PC folder; refresh shows it among the PC's files
		String mine = FileAddActivityTest.stored("files", "mine.dwg", 20, 1000000L);
		IConstants.REQUEST_DATA.add(mine);
		// On resume the screen takes the picked path from REQUEST_DATA and uploads it into pc/PC1.
		nc.pause().resume();
		final File up = new File(data, "pc/PC1/mine.dwg");
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the full 20 bytes and for the list to settle at one group.
				return up.length() == 20 && list.getExpandableListAdapter().getGroupCount() == 1;
			}
		});
		// Refresh re-reads the PC's folder and ends with the tran_refresh_loading_su toast; both
		// files are then listed, the uploaded one first.
		n.findViewById(R.id.ID_BTN_REF).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return n.getString(R.string.tran_refresh_loading_su).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("[mine.dwg, plan.dwg]", names(list, 0).toString());

		// Back asks first
		n.findViewById(R.id.ID_BACK_UP).performClick();
		assertFalse(n.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(n.isFinishing());
		assertFalse(new File(got.getParentFile(), "upphone.xml").exists());
	}

	@Test
	public void sharedFilesGoToTheFirstPcOneAfterAnother() throws Exception {
		// Only one PC is saved, so it is the first one the shared files go to.
		new File(data, "pc/PC2").mkdirs();
		savePc("PC2", "家");
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String name : new String[] { "a.png", "b.pdf" }) {
			File f = TestEnv.sdFile("Pictures/" + name);
			Files.write(f.toPath(), name.getBytes("UTF-8"));
			uris.add(Uri.fromFile(f));
		}
		// A multi-file share carries its URIs as an EXTRA_STREAM list.
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		ConnectTransferActivity c = Robolectric.buildActivity(ConnectTransferActivity.class, share).setup().get();
		Intent next = started(c);
		// The connect screen finishes after handing on; the transfer screen then sends both files
		// one after the other.
		assertTrue(c.isFinishing());
		// Setup alone starts the uploads, so the controller is not kept.
		Robolectric.buildActivity(NewFileTransferActivity.class, next).setup();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return new File(data, "pc/PC2/a.png").isFile() && new File(data, "pc/PC2/b.pdf").isFile();
			}
		});
	}

	@Test
	public void sharingWithoutSavedPcOpensTheScanner() throws Exception {
		File f = TestEnv.sdFile("Pictures/c.png");
		Files.write(f.toPath(), new byte[] { 1 });
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		ConnectTransferActivity c = Robolectric.buildActivity(ConnectTransferActivity.class, share).setup().get();
		// With no saved PC the share opens the scanner in mode "2", and the file path waits in
		// picfileArrayList.
		Intent next = shadowOf(c).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("SCAN"));
		assertEquals(f.getPath(), ConnectTransferActivity.picfileArrayList.get(0));
	}

	@Test
	public void sharedTextOrNoStreamSendsNothing() throws Exception {
		savePc("PC5", "五楼");
		// A text-only share and an image share without a stream: neither records a file or sets
		// isTransferFileFromSys, and the screen stays open.
		for (Intent share : new Intent[] { new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi"),
				new Intent(Intent.ACTION_SEND).setType("image/png") }) {
			ConnectTransferActivity c = Robolectric.buildActivity(ConnectTransferActivity.class, share).setup().get();
			assertTrue(ConnectTransferActivity.picfileArrayList.isEmpty());
			assertFalse(ConnectTransferActivity.isTransferFileFromSys);
			assertFalse(c.isFinishing());
		}
	}

	@Test
	public void sharedFileIsListedOnceAfterResume() throws Exception {
		new File(data, "pc/PC6").mkdirs();
		savePc("PC6", "六楼");
		File f = TestEnv.sdFile("Pictures/d.png");
		Files.write(f.toPath(), new byte[] { 1 });
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		ActivityController<NewFileTransferActivity> nc = Robolectric.buildActivity(NewFileTransferActivity.class,
				started(Robolectric.buildActivity(ConnectTransferActivity.class, share).setup().get())).setup();
		final ExpandableListView list = (ExpandableListView) nc.get().findViewById(R.id.expandableListView);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return new File(data, "pc/PC6/d.png").isFile() && list.getExpandableListAdapter().getGroupCount() == 1;
			}
		});
		// A later pause and resume must not add the shared file again: still one group with one
		// child.
		nc.pause().resume();
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("[d.png]", names(list, 0).toString());
	}

	@Test
	public void goneFromServerPcIsForgotten() throws Exception {
		savePc("OLD", "旧电脑");
		final ConnectTransferActivity c = Robolectric.buildActivity(ConnectTransferActivity.class).setup().get();
		final ListView pcs = (ListView) c.findViewById(R.id.ID_FILE_TRANSTER_LIST);
		// Tapping a PC whose folder is absent on the server removes its row and its sp_pc entry
		// and shows transfer_breakin_pc.
		pcs.performItemClick(null, 0, 0);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return pcs.getAdapter().getCount() == 0;
			}
		});
		assertFalse(c.getSharedPreferences("sp_pc", Context.MODE_PRIVATE).contains("OLD"));
		assertEquals(c.getString(R.string.transfer_breakin_pc), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickedFileAlreadyOnThePcIsNotSentAgain() throws Exception {
		pcFile("PC3", "plan.dwg", "pc drawing");
		// Sets the statics a scanned link would leave, with an empty file list entity.
		BroadcastActivity.pcClickcode[1] = "PC3";
		BroadcastActivity.pcClickcode[3] = "三楼";
		BroadcastActivity.pcFileList = new PostFileListEntity();
		ActivityController<NewFileTransferActivity> nc = Robolectric.buildActivity(NewFileTransferActivity.class,
				new Intent().putExtra("xml", "newpc")).setup();
		final ExpandableListView list = (ExpandableListView) nc.get().findViewById(R.id.expandableListView);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter().getGroupCount() == 1;
			}
		});
		// plan.dwg already exists on PC3 with other content; new.dwg does not.
		IConstants.REQUEST_DATA.add(FileAddActivityTest.stored("files", "plan.dwg", 5, 1000000L));
		IConstants.REQUEST_DATA.add(FileAddActivityTest.stored("files", "new.dwg", 5, 1000000L));
		nc.pause().resume();
		// Resume starts the upload, shows the start toast and empties REQUEST_DATA at once.
		assertEquals(nc.get().getString(R.string.tran_file_uplist_start_a), ShadowToast.getTextOfLatestToast());
		assertTrue(IConstants.REQUEST_DATA.isEmpty());
		until(new Callable<Boolean>() {
			public Boolean call() {
				return new File(data, "pc/PC3/new.dwg").length() == 5;
			}
		});
		// The PC's plan.dwg still holds its text rather than five zero bytes, so the same-named
		// pick was skipped.
		assertEquals("pc drawing", new String(Files.readAllBytes(new File(data, "pc/PC3/plan.dwg").toPath()), "UTF-8"));
	}

	@Test
	public void pickedPictureAndDrawingBothReachThePc() throws Exception {
		pcFile("PC4", "old.dwg", "on the pc");
		savePc("PC4", "四楼");
		ConnectTransferActivity c = Robolectric.buildActivity(ConnectTransferActivity.class).setup().get();
		((ListView) c.findViewById(R.id.ID_FILE_TRANSTER_LIST)).performItemClick(null, 0, 0);
		ActivityController<NewFileTransferActivity> nc = Robolectric.buildActivity(NewFileTransferActivity.class,
				started(c)).setup();
		// A picture and a drawing, both in "files", so select-all on the add screen picks them
		// together.
		FileAddActivityTest.stored("files", "photo.jpg", 7, 2000000L);
		FileAddActivityTest.stored("files", "new.dwg", 5, 1000000L);
		nc.get().findViewById(R.id.ID_FILE_TRANSTER_ADD).performClick();
		// The add screen is built from the intent the transfer screen's add button started.
		FileAddActivity add = Robolectric.buildActivity(FileAddActivity.class, shadowOf(nc.get()).getNextStartedActivity())
				.setup().get();
		add.findViewById(R.id.file_all_select).performClick();
		add.findViewById(R.id.file_add_ok).performClick();
		// Resume takes the confirmed selection from REQUEST_DATA and uploads both files.
		nc.pause().resume();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return new File(data, "pc/PC4/photo.jpg").length() == 7 && new File(data, "pc/PC4/new.dwg").length() == 5;
			}
		});
	}

	/** Scans the PC's link code; the PC files that the transfer screen it opens lists. */
	private static String linkedPcFiles(String code) throws Exception {
		// The PC's name is its code; scanner mode "1" links the PC, and the transfer screen is
		// built from the intent that the scanner starts.
		CaptureActivityTest.cameraSees(CaptureActivityTest.PC_LINK + code + "&name=" + code);
		final ExpandableListView list = (ExpandableListView) Robolectric.buildActivity(NewFileTransferActivity.class,
				started(CaptureActivityTest.scanner("1"))).setup().get().findViewById(R.id.expandableListView);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter().getGroupCount() == 1;
			}
		});
		return names(list, 0).toString();
	}

	@Test
	public void secondLinkedPcListsItsOwnFiles() throws Exception {
		pcFile("PCA", "a.dwg", "first");
		pcFile("PCB", "b.dwg", "second");
		// Linking a second PC after the first must list only the second PC's files, although the
		// link details live in statics.
		assertEquals("[a.dwg]", linkedPcFiles("PCA"));
		assertEquals("[b.dwg]", linkedPcFiles("PCB"));
	}

	@Test
	public void pcFileListNames() {
		// dwg names come Base64 ("/" written "#", one leading "_" dropped); images and documents plain
		String xml = "<root ret=\"1\"><r i=\"5Y6C5oi#LmR3Zw==\"><ctime>2024-01-02 03:04:05</ctime><sz>2048</sz></r>"
				+ "<r i=\"_YS5kd2c=\"><ctime>2024-01-02 03:04:05</ctime><sz>1</sz></r>"
				+ "<r i=\"照片.png\"><ctime>bad</ctime><sz>7</sz></r></root>";
		// The ret attribute of the root becomes getmRet, and each r element becomes one FileItem
		// in document order.
		PostFileListEntity e = DataParser.parseXml(new ByteArrayInputStream(xml.getBytes()), PostFileListEntity.class);
		assertEquals("1", e.getmRet());
		String[] names = new String[3];
		for (int i = 0; i < 3; i++)
			names[i] = e.mFileList.get(i).getFileName();
		// The first two names come from encoded i attributes and the third is taken as written.
		assertArrayEquals(new String[] { "厂房.dwg", "a.dwg", "照片.png" }, names);
		// sz gives the size in bytes, and ctime is read the way BroadcastActivity.stringToDate
		// reads it.
		assertEquals(2048, e.mFileList.get(0).getSize());
		assertEquals(BroadcastActivity.stringToDate("2024-01-02 03:04:05").getTime(), e.mFileList.get(0).getTime());
		// Entries read from this list are marked as yun files.
		assertTrue(e.mFileList.get(0).isYun());
		// An unreadable ctime gives time 0 instead of failing the whole parse.
		assertEquals(0, e.mFileList.get(2).getTime());
		// an indented reply reads the same
		e = DataParser.parseXml(new ByteArrayInputStream(("<root ret=\"1\">\n <r i=\"b.png\">\n  <ctime>2024-01-02 03:04:05</ctime>\n"
				+ "  <sz>9</sz>\n </r>\n</root>\n").getBytes()), PostFileListEntity.class);
		// Whitespace between elements does not change time or size; joining both into one string
		// checks them in one assertion.
		assertEquals(BroadcastActivity.stringToDate("2024-01-02 03:04:05").getTime() + " 9",
				e.mFileList.get(0).getTime() + " " + e.mFileList.get(0).getSize());
	}

	@Test
	public void connectAndSendRepliesWithRetElement() {
		// Connect and send replies carry ret as a child element, unlike the root attribute of file
		// lists, and both entity classes read it.
		byte[] xml = "<root><ret>1</ret></root>".getBytes();
		assertEquals("1", DataParser.parseXml(new ByteArrayInputStream(xml), PostConnectEntity.class).getmRet());
		assertEquals("1", DataParser.parseXml(new ByteArrayInputStream(xml), PostSendFileEntity.class).getmRet());
	}
}
