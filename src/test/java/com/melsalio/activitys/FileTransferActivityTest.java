/*
 * Exercises FileTransferActivity with a six-character code against the "share" folder under the
 * server root. pcOffers plays the PC side by writing CODE_pc.xml and one ID.dwg per offered file.
 * The activity first writes CODE_phone.xml, then reads the PC's list after a delay and again every
 * 10 seconds. The test therefore advances the main looper's clock and polls with
 * TransferTest.until while background threads work. Tapping a PC row downloads the file into
 * MiniCAD/share. A path in REQUEST_DATA becomes a new row on resume, and tapping that row uploads
 * it.
 */
package com.melsalio.activitys;

import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: share transfer by a scanned 6-character code through www.cadshare.example's share folder. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferActivityTest {

	private File share;

	@Before
	public void setUp() throws Exception {
		TestEnv.phone();
		share = new File(TestEnv.servers(), "share");
		share.mkdirs();
		IConstants.REQUEST_DATA.clear();
		// Creating this file also makes its parent folders, which the transfer screens write into.
		TestEnv.sdFile("MiniCAD/font/browshistory.txt"); // the folders the app's launch makes
	}

	/** The PC side writes its list CODE_pc.xml and the files it offers as ID.dwg. */
	private void pcOffers(String code, String... idNames) throws Exception {
		// idNames alternates id and name, so it needs an even count; an odd one throws at i + 1.
		StringBuilder x = new StringBuilder("<root><file>");
		for (int i = 0; i < idNames.length; i += 2) {
			Files.write(new File(share, idNames[i] + ".dwg").toPath(), idNames[i + 1].getBytes("UTF-8"));
			// Each offered file's content is its own name, while the size attribute is always 5
			// whatever the content length.
			x.append("<dwg id=\"").append(idNames[i]).append("\" size=\"5\">").append(idNames[i + 1]).append("</dwg>");
		}
		Files.write(new File(share, code + "_pc.xml").toPath(), x.append("</file></root>").toString().getBytes("UTF-8"));
	}

	@Test
	public void shareTransferBothWays() throws Exception {
		pcOffers("ABC123", "777", "pcplan");
		ActivityController<FileTransferActivity> ac = Robolectric.buildActivity(FileTransferActivity.class,
				new Intent().putExtra("xml", "ABC123")).setup();
		final FileTransferActivity a = ac.get();
		final ListView list = (ListView) a.findViewById(R.id.ID_FILE_TRANSTER_LIST);
		final File phoneXml = new File(share, "ABC123_phone.xml");
		TransferTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return phoneXml.isFile();
			}
		});

		// the PC's list is read after the delay, then every 10 s
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		TransferTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		// The rewritten list has a second entry; the next poll, 10 s later, must show two rows.
		pcOffers("ABC123", "777", "pcplan", "778", "second");
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		TransferTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});

		// a PC file downloads into MiniCAD/share/
		list.performItemClick(null, 0, 0);
		TransferTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((FileItem) list.getAdapter().getItem(0)).getLoadState() == 2;
			}
		});
		assertEquals("pcplan", new String(Files.readAllBytes(TestEnv.sdFile("MiniCAD/share/pcplan.dwg").toPath()), "UTF-8"));

		// a picked drawing uploads and is listed in the phone's XML
		final String mine = FileAddActivityTest.stored("files", "mine.dwg", 20, 1000000L);
		IConstants.REQUEST_DATA.add(mine);
		// Pausing and resuming makes the activity take the picked path from REQUEST_DATA and add
		// it as a third row, at index 2.
		ac.pause().resume();
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 2, 2);
		CRC32 crc = new CRC32();
		// The uploaded file is named after the CRC32 of the phone path's bytes: a path hashing to
		// n is uploaded as n.dwg and listed with id="n".
		crc.update(mine.getBytes());
		final File up = new File(share, crc.getValue() + ".dwg");
		TransferTest.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Waits for both the full 20 bytes and the phone XML entry, since either one alone
				// can appear before the upload has finished.
				return up.length() == 20 && new String(Files.readAllBytes(phoneXml.toPath()), "UTF-8").contains("mine.dwg");
			}
		});
		assertTrue(new String(Files.readAllBytes(phoneXml.toPath()), "UTF-8").contains("id=\"" + crc.getValue() + "\""));
	}
}
