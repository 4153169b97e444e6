/*
 * Tests FileAddActivity, which lists the files recorded in the "files" and "FDocList" preferences.
 * On confirm it puts the checked paths into the static IConstants.REQUEST_DATA, which later
 * screens read. The static bFromActivity decides whether FDocList entries are listed too, so each
 * test sets it before launch. setUp clears REQUEST_DATA because it outlives activities. Rows
 * follow modification time with the newest first, zero-length files are dropped from their store,
 * and the all-select button toggles every row.
 */
package com.melsalio.activitys;

import android.content.Context;
import android.widget.ListView;

import com.melsalio.IConstants;
import com.melsalio.R;
import com.melsalio.TestEnv;
import com.melsalio.data.FileItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J21: picking stored files for the transfer screens. */
@RunWith(RobolectricTestRunner.class)
public class FileAddActivityTest {

	@Before
	public void setUp() {
		TestEnv.phone();
		IConstants.REQUEST_DATA.clear();
	}

	/** A file of the given size in MiniCAD/dwg, listed in the store as the file list keeps it. */
	static String stored(String store, String name, int size, long time) throws Exception {
		// Always created under MiniCAD/dwg whatever the extension; which list shows it depends
		// only on the store it is entered in.
		File f = TestEnv.sdFile("MiniCAD/dwg/" + name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		// Sets the row order: a larger time sorts nearer the top.
		f.setLastModified(time);
		// The key is the full path and the value the display name; the transfer tests reuse this
		// helper to supply files for picking.
		RuntimeEnvironment.getApplication().getSharedPreferences(store, Context.MODE_PRIVATE).edit()
				.putString(f.getPath(), name).commit();
		return f.getPath();
	}

	private static FileItem click(FileAddActivity a, ListView list, int row) {
		// performItemClick needs a row view, and a fresh one from the adapter serves; the clicked
		// row's item is returned so the test can tell which file it was.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return (FileItem) list.getAdapter().getItem(row);
	}

	@Test
	public void checkedRowsAreAddedOnConfirm() throws Exception {
		String older = stored("files", "a.dwg", 10, 1000000L);
		String newer = stored("files", "b.dwg", 10, 2000000L);
		stored("FDocList", "c.pdf", 10, 3000000L);
		FileAddActivity.bFromActivity = false;
		FileAddActivity a = Robolectric.buildActivity(FileAddActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.file_add_list);
		// Only the two "files" entries appear, because bFromActivity is false and c.pdf sits in
		// FDocList.
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the newer file, because 2000000 is later than 1000000.
		assertEquals(newer, click(a, list, 0).getPathName());
		a.findViewById(R.id.file_add_ok).performClick();
		assertEquals(Arrays.asList(newer), IConstants.REQUEST_DATA);
		assertTrue(a.isFinishing());
		assertFalse(IConstants.REQUEST_DATA.contains(older));
	}

	@Test
	public void documentsOnlyWhenAskedMissingFilesDroppedAllAndNone() throws Exception {
		String dwg = stored("files", "a.dwg", 10, 1000000L);
		String doc = stored("FDocList", "c.pdf", 10, 2000000L);
		String gone = stored("FDocList", "gone.doc", 0, 3000000L);
		// The prefilled path does not check its row, as the first confirm below finds nothing
		// checked, and it is not listed twice after the final confirm.
		IConstants.REQUEST_DATA.add(dwg);
		FileAddActivity.bFromActivity = true;
		FileAddActivity a = Robolectric.buildActivity(FileAddActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.file_add_list);
		assertEquals(2, list.getAdapter().getCount());
		// The zero-length gone.doc is left out of the list and removed from FDocList while
		// loading.
		assertFalse(a.getSharedPreferences("FDocList", Context.MODE_PRIVATE).contains(gone));

		// nothing checked: hint, stays
		a.findViewById(R.id.file_add_ok).performClick();
		assertEquals(a.getString(R.string.on_file_selector), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// all, then none, then one row off and all again
		a.findViewById(R.id.file_all_select).performClick();
		a.findViewById(R.id.file_all_select).performClick();
		assertFalse(((FileItem) list.getAdapter().getItem(0)).ismChecked());
		// With one row checked, the all-select press that follows checks every row rather than
		// clearing them.
		click(a, list, 1);
		a.findViewById(R.id.file_all_select).performClick();
		a.findViewById(R.id.file_add_ok).performClick();
		assertEquals(Arrays.asList(dwg, doc), IConstants.REQUEST_DATA);
	}
}
