/*
 * Exercises ActivityDrawDwg on DXF and DWG files written under MiniCAD in external storage. It
 * covers opening from the file list or a file URI, pan and pinch, layers and layouts, the overflow
 * menu, device lookup, type and size checks, and the conversion round trip. AsyncTasks go to a
 * PausedExecutorService, so nothing runs in the background until waitFor drains it; waitFor also
 * idles the main looper each round. view() polls cadmini.viewCal() for the view state. open()
 * keeps the controller in viewer so a test can destroy the activity later.
 */
package com.melsalio.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltalia.android.cadmini;
import com.melsalio.R;
import com.melsalio.TestEnv;
import com.melsalio.data.FileItem;
import com.melsalio.data.OdaDevicePro;
import com.melsalio.data.OdaLayerItem;
import com.melsalio.utils.DataParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityDrawDwgTest {

	/** A DXF of our own: three layers (one off), two layouts, three fonts, device texts. */
	static final String DXF = "0\nSECTION\n2\nHEADER\n9\n$ACADVER\n1\nAC1021\n0\nENDSEC\n"
			+ "0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n"
			+ "0\nLAYER\n2\n0\n62\n7\n0\nLAYER\n2\n墙体\n62\n1\n0\nLAYER\n2\n设备\n62\n-3\n0\nENDTAB\n"
			+ "0\nTABLE\n2\nSTYLE\n0\nSTYLE\n2\nA\n3\nrepl.shx\n0\nSTYLE\n2\nB\n3\nlost.shx\n4\nhave.shx\n0\nENDTAB\n0\nENDSEC\n"
			+ "0\nSECTION\n2\nENTITIES\n%s0\nENDSEC\n"
			+ "0\nSECTION\n2\nOBJECTS\n0\nLAYOUT\n1\nModel\n0\nLAYOUT\n1\n布局1\n0\nENDSEC\n0\nEOF\n";

	/** Background work runs when waitFor says: on a phone opening a drawing takes longer than the first layout */
	static PausedExecutorService tasks;

	@Before
	public void setUp() {
		TestEnv.phone();
		// Each test gets a fresh queue that only its own waitFor calls drain; the static field is
		// what waitFor reads.
		ShadowPausedAsyncTask.overrideExecutor(tasks = new PausedExecutorService());
		// On a phone the viewer's process ends with it (onDestroy kills it): its statics start empty
		ActivityDrawDwg.bjList.clear();
		ActivityDrawDwg.odaDeviceList.clear();
		ActivityDrawDwg.dwgDeviceList.clear();
		ActivityDrawDwg.mSingleChoiceID = 0;
		// Reset so that every open counts as one from outside the app, which is the case the URI
		// test's closing check expects.
		BroadcastActivity.bOpenDwgFromSelf = false;
	}

	/** J7: a DXF opens from the file list with the list's font table, renders; pan, pinch, reset, layers, layouts. */
	@Test
	public void dxfFromFileListRendersWithViewTools() throws Exception {
		File f = dxf("plan.dxf");
		// the list's font code is 100: repl.shx is drawn with have.shx, which is there; lost.shx is not
		write("font/.font100.xml", "<fonts><font src=\"repl.shx\" dst=\"have.shx\"/></fonts>".getBytes());
		write("font/have.shx", new byte[] { 1 });
		ActivityDrawDwg a = open(tapInFileList(f));

		assertEquals("plan.dxf", ((TextView) a.findViewById(R.id.id_dwg_title)).getText().toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
		ArrayList<String> fonts = new ArrayList<String>();
		// Drains every service start made by the open. Type 1001 carries a font file to fetch:
		// repl.shx maps to have.shx, which exists, so only lost.shx is requested.
		for (Intent i; (i = shadowOf(a.getApplication()).getNextStartedService()) != null;)
			if (i.getIntExtra("com.melsalio.SQ.START_SERVICE_TYPE", 0) == 1001)
				fonts.add(i.getStringExtra("com.melsalio.SQ.SERVICE_FONT_FILE"));
		assertEquals("[lost.shx]", fonts.toString());

		View render = a.findViewById(R.id.ID_VIEW_RENDER);
		// A one-finger drag from (100,100) to (150,130) pans by (50,30).
		touch(render, MotionEvent.ACTION_DOWN, 100, 100);
		touch(render, MotionEvent.ACTION_MOVE, 150, 130);
		touch(render, MotionEvent.ACTION_UP, 150, 130);
		view("dx=50 dy=30");
		touch(render, MotionEvent.ACTION_DOWN, 100, 100);
		// A second pointer arrives at (200,100), shifted into the action as pointer index 1.
		// Spreading the fingers from 100 px apart to 200 px apart (50 to 250) doubles the scale.
		// The trailing space in "scale=2 " keeps a value such as 2.5 from matching.
		touch(render, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
		touch(render, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		view("scale=2 ");
		a.findViewById(R.id.id_dwgtoobar_reset).performClick();
		view("scale=1 dx=0 dy=0");

		a.findViewById(R.id.id_dwgtoobar_sellayer).performClick();
		ListView layers = popupList();
		// Rows are layers 0, 墙体 and 设备 in table order. Clicking row 1 must leave 墙体 off, 设备 still
		// off and 0 on in cadmini's own layer list.
		assertEquals(3, layers.getCount());
		assertEquals("墙体", layers.getItemAtPosition(1));
		assertFalse(((CheckBox) layers.getAdapter().getView(2, null, layers).findViewById(R.id.checkBox)).isChecked());
		layers.performItemClick(null, 1, 1);
		waitFor(() -> {
			ArrayList<OdaLayerItem> now = new ArrayList<OdaLayerItem>();
			cadmini.getLayer(now);
			return now.get(1).isOff() && now.get(2).isOff() && !now.get(0).isOff();
		});

		a.findViewById(R.id.id_dwgtoobar_layspace).performClick();
		ListView layouts = popupList();
		assertEquals("布局1", layouts.getItemAtPosition(1));
		layouts.performItemClick(null, 1, 1);
		// Choosing a layout closes the popup.
		assertFalse(popup().isShowing());
		// the layout gets a renderer of the surface's size and still follows the finger
		touch(render, MotionEvent.ACTION_DOWN, 100, 100);
		touch(render, MotionEvent.ACTION_MOVE, 120, 110);
		touch(render, MotionEvent.ACTION_UP, 120, 110);
		// The layout's state names the layout, a renderer the size of the render view, and the
		// (20,10) pan from the drag just before.
		view("布局1 " + render.getWidth() + "x" + render.getHeight() + " scale=1 dx=20 dy=10");
	}

	/** J7: an open that ends before the viewer's first layout, as on a fresh start here, still renders full screen */
	@Test
	public void openEndingBeforeTheFirstLayoutRenders() throws Exception {
		// Only create() runs: the activity is neither started nor laid out, so the render view
		// still has width 0 when the open finishes.
		ActivityController<ActivityDrawDwg> c = Robolectric.buildActivity(ActivityDrawDwg.class, tapInFileList(dxf("early.dxf")))
				.create();
		waitFor(() -> c.get().findViewById(R.id.ID_LAYOUT_PRGRSS).getVisibility() == View.GONE);
		assertEquals(0, c.get().findViewById(R.id.ID_VIEW_RENDER).getWidth());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
		// The rest of the lifecycle runs after the open has finished; the viewer must come up
		// without an action bar.
		c.start().resume().visible();
		assertTrue(c.get().getActionBar() == null);
	}

	/** J7 from a file URI: a DWG opens; magnifier on and off, regen, no devices, share; back hides the bar, then closes. */
	@Test
	public void dwgFromFileUriWithMenuAndBack() throws Exception {
		File f = write("dwg/my plan.dwg", "AC1015\0\1\2".getBytes());
		// Uri.encode with "/" allowed turns the space into %20 but keeps the separators, so the
		// viewer must decode the URI to find "my plan.dwg".
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + Uri.encode(f.getPath(), "/")));
		// J17: both settings ticked (ActivitySetting's store) reach cadmini's open flags
		RuntimeEnvironment.getApplication().getSharedPreferences("pushcheck", 0).edit()
				.putBoolean("AllFont", true).putBoolean("Retrograde", true).commit();
		ActivityDrawDwg a = open(intent);
		assertEquals("my plan.dwg", ((TextView) a.findViewById(R.id.id_dwg_title)).getText().toString());
		view("opts=10000");

		TextView range = (TextView) a.findViewById(R.id.id_dwgtoobar_range);
		range.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.id_dwg_range_arrow).getVisibility());
		assertEquals(a.getString(R.string.id_dwgtoobar_range_cancel), range.getText().toString());
		// The magnifier starts at the centre of the screen: half of iscreenWidth and half of
		// iscreenHeight.
		view("range=" + a.iscreenWidth / 2 + "," + a.iscreenHeight / 2);
		range.performClick();
		assertEquals(View.GONE, a.findViewById(R.id.id_dwg_range_arrow).getVisibility());
		assertEquals(a.getString(R.string.id_dwgtoobar_range), range.getText().toString());
		view("range=off");

		// Regenerate closes the menu popup, and its background work ends in a broadcast of type
		// 1013.
		menu(a, R.id.id_dwgtoobar_refresh);
		assertFalse(popup().isShowing());
		waitFor(() -> lastBroadcast(1013) != null);
		menu(a, R.id.id_dwgtoobar_device);
		ListView devices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_remain_item);
		// With no device matched, the list has a single row holding the device_list_pro_no text.
		assertEquals(a.getString(R.string.device_list_pro_no), ((Map<?, ?>) devices.getItemAtPosition(0)).get("name"));
		ShadowDialog.getLatestDialog().findViewById(R.id.id_colose_device_list).performClick();
		menu(a, R.id.id_dwgtoobar_share);
		// Share starts a chooser. Its EXTRA_INTENT is an ACTION_SEND carrying the file's URI as
		// the stream.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));

		View bar = a.findViewById(R.id.id_action_s_bar);
		// Menu shows the toolbar. The first Back only hides it, and the second finishes the
		// activity.
		a.onKeyUp(KeyEvent.KEYCODE_MENU, null);
		assertEquals(View.VISIBLE, bar.getVisibility());
		a.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.GONE, bar.getVisibility());
		assertFalse(a.isFinishing());
		a.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
		// closing shuts the drawing and, opened from outside the app, asks for the start report
		shadowOf(a.getApplication()).clearStartedServices();
		viewer.pause().stop().destroy();
		// No references are left on the drawing after destroy.
		assertEquals(0, cadmini.getnumRefs());
		// Started services were cleared just before, so the type 1005 request is the only one left
		// to read.
		assertEquals(1005, shadowOf(a.getApplication()).getNextStartedService().getIntExtra("com.melsalio.SQ.START_SERVICE_TYPE", 0));
	}

	/** The type check sends a non-drawing back to the list with a hint; a drawing over 3 MB opens with a size hint. */
	@Test
	public void typeAndSizeChecks() throws Exception {
		File doc = write("dwg/note.txt", "x".getBytes());
		ActivityDrawDwg a = Robolectric.buildActivity(ActivityDrawDwg.class, drawing(doc)).setup().get();
		assertEquals(a.getString(R.string.id_openFileType), ShadowToast.getTextOfLatestToast());
		assertEquals(ActivityFileList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// 3760128 bytes (3.59 MiB) with an AC1018 header. The toast reads file_size_max followed
		// by "3M ", and the drawing still opens without an error dialog.
		byte[] big = new byte[3 * 1024 * 1024 + 600 * 1024];
		System.arraycopy("AC1018".getBytes(), 0, big, 0, 6);
		ActivityDrawDwg b = open(drawing(write("dwg/big.dwg", big)));
		assertEquals(b.getString(R.string.file_size_max) + "3M ", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
	}

	/** An unreadable drawing ends in file_open_fail; OK closes the viewer. */
	@Test
	public void openFailureShowsDialogAndCloses() throws Exception {
		ActivityDrawDwg a = open(drawing(write("dwg/bad.dwg", "not a drawing".getBytes())));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.file_open_fail), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the effect of the dialog's click happen before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	/**
	 * J8: the drawing's texts cleaned to device names (letters, digits, &lt;&gt;&amp; dropped; single
	 * characters, repeats and parts of earlier names skipped), asked for series 1 to 3, each name
	 * matched once and not asked again; the dialog lists the matches; a row opens DwgDeviceList,
	 * whose "more" gives the search link as the server's switch says 0.
	 */
	@Test
	public void devicesOfDrawingQueriedMatchedAndShown() throws Exception {
		File data = TestEnv.servers();
		// Each devices/N.txt is a tab-separated table with this header. There is one file for each
		// series 1 to 3.
		String head = "goods_name\tgoods_version\tshop_price\tsuppliers_name\tsuppliers_phone\tgoods_desc\tcat_id\n";
		write(new File(data, "devices/1.txt"), head + "配电箱XL21\tXL-21\t1200\t甲电气\t021-1\t380V\t11\n水泵控制箱\tK1\t800\t甲电气\t021-1\t\t12\n");
		write(new File(data, "devices/2.txt"), head + "离心水泵ISG\tISG50\t3000\t乙泵业\t021-2\t50m3/h\t22\n配电箱PX\tPX\t900\t乙泵业\t021-2\t\t23\n");
		write(new File(data, "devices/3.txt"), head + "风机盘管FP\tFP-68\t2500\t丙空调\t021-3\t\t33\n离心水泵HV\tHV\t100\t丙空调\t021-3\t\t34\n");
		write(new File(data, "devices/var.properties"), "VAR_Show_MP2688=0");
		// Cleaning works as follows. 离心水泵P1 becomes 离心水泵. 水泵 is part of that name and is skipped.
		// P2 leaves nothing. A is a single character. 离心水泵P3 repeats an earlier name. 风机盘管FP68
		// becomes 风机盘管, and 配电箱<AL1>& becomes 配电箱. Each name takes the first row containing it, in
		// series order: 配电箱XL21, 离心水泵ISG, 风机盘管FP. 消防栓 matches nothing.
		final ActivityDrawDwg a = open(drawing(dxf("plan.dxf", "离心水泵P1", "水泵", "P2", "A", "离心水泵P3",
				"风机盘管FP68", "配电箱<AL1>&", "消防栓")));
		menu(a, R.id.id_dwgtoobar_device);
		final ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_remain_item);
		waitFor(() -> lastBroadcast(1015) != null);
		// dwgDeviceList keeps the cleaned names that found no device.
		assertEquals("[消防栓]", ActivityDrawDwg.dwgDeviceList.toString());
		assertEquals(3, rows.getCount());
		String[] names = { "配电箱XL21", "离心水泵ISG", "风机盘管FP" }, prices = { "1200", "3000", "2500" };
		for (int i = 0; i < 3; i++) {
			Map<?, ?> row = (Map<?, ?>) rows.getItemAtPosition(i);
			assertEquals(names[i], row.get("name"));
			assertEquals(a.getString(R.string.device_list_pro_price_p) + prices[i], row.get("much"));
		}

		// Row 1 is the pump from series 2, sent on as an OdaDevicePro with series PUMP and cat_id
		// 22.
		rows.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		OdaDevicePro pump = (OdaDevicePro) next.getSerializableExtra("OdaDevicePro");
		assertEquals("PUMP", pump.series);
		assertEquals("22", pump.cat_id);
		DwgDeviceList device = Robolectric.buildActivity(DwgDeviceList.class, next).setup().get();
		ListView fields = (ListView) device.findViewById(R.id.id_device_pro);
		// Seven field rows: row 1 is the supplier, row 4 the description and row 6 the "more"
		// link.
		assertEquals(7, fields.getCount());
		assertEquals("乙泵业", value(fields, 1).getText().toString());
		assertEquals("50m3/h", value(fields, 4).getText().toString());
		// a scroll hands the "more" row's view to another row, whose value stays plain
		TextView maker = (TextView) fields.getAdapter().getView(1, (View) value(fields, 6).getParent(), fields)
				.findViewById(R.id.id_listvalue);
		// performClick returns false when no click listener is set, so this checks that the reused
		// row lost both its listener and its underline.
		assertFalse(maker.performClick() || maker.getPaint().isUnderlineText());
		value(fields, 6).performClick();
		// The search link ends with the device's name, and following it finishes the device
		// screen.
		assertEquals("http://www.baidu.com/s?wd=离心水泵ISG",
				shadowOf(device).getNextStartedActivity().getStringExtra("URL"));
		assertTrue(device.isFinishing());
	}

	/** A switch from the server (1015) that arrives while the device is shown turns "more" into the shop link. */
	@Test
	public void deviceMoreFollowsLateSwitch() throws Exception {
		OdaDevicePro p = new OdaDevicePro("1", "4", "HVAC");
		p.proName = "风机盘管FP";
		p.cat_id = "33";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DwgDeviceList.class).putExtra("OdaDevicePro", p)
				.putExtra("bLinkBaiDuSearch", false);
		DwgDeviceList device = Robolectric.buildActivity(DwgDeviceList.class, intent).setup().get();
		device.sendBroadcast(new Intent(BroadcastActivity.BROADCAST_ACTION).putExtra(
				"com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE", 1015).putExtra("bLinkBaiDuSearch", true));
		// Idling delivers the 1015 broadcast to the screen's receiver before "more" is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		value((ListView) device.findViewById(R.id.id_device_pro), 6).performClick();
		Intent browser = shadowOf(device).getNextStartedActivity();
		assertEquals(ActivityBrowser.class.getName(), browser.getComponent().getClassName());
		// series and catid come from the OdaDevicePro built above: HVAC and 33.
		assertEquals("http://shop.example/display/mobile/goodscat.php?series=HVAC&catid=33", browser.getStringExtra("URL"));
	}

	/** DataParser's device replies: the server's (root ret, one r per device) and the catalogue's (category levels, Size 0 opens a device). */
	@Test
	public void dataParserReadsBothDeviceLayouts() throws Exception {
		// dwgNetDeviceList true selects the server layout. With iDwgLinkDeviceList 3, the parsed
		// devices carry series HVAC.
		OdaDevicePro.dwgNetDeviceList = true;
		ActivityDrawDwg.iDwgLinkDeviceList = 3;
		// parse returns the last device read, and every r is appended to odaDeviceList.
		OdaDevicePro last = parse("<root ret=\"1\"><r i=\"7\"><goods_name>甲</goods_name><shop_price>5</shop_price></r>"
				+ "<r i=\"8\"><goods_name>乙</goods_name><suppliers_phone>110</suppliers_phone></r></root>");
		assertEquals(2, ActivityDrawDwg.odaDeviceList.size());
		OdaDevicePro first = ActivityDrawDwg.odaDeviceList.get(0);
		assertEquals("7 甲 5 HVAC 1", first.proId + " " + first.proName + " " + first.proPrice + " " + first.series + " " + first.getmRet());
		assertEquals("8 乙 110", last.proId + " " + last.proName + " " + last.proPhone);
		// ret 0, and ret 1 without any r, both give null and leave the list at two devices.
		assertTrue(parse("<root ret=\"0\"></root>") == null);
		assertTrue(parse("<root ret=\"1\"></root>") == null);
		assertEquals(2, ActivityDrawDwg.odaDeviceList.size());

		ActivityDrawDwg.odaDeviceList.clear();
		// false selects the catalogue layout, where the category levels are read from the n
		// attributes.
		OdaDevicePro.dwgNetDeviceList = false;
		last = parse("<c><CategoryElcEquipLv1 n=\"电气\"><CategoryElcEqLv2 n=\"配电\"><Size>0</Size><goodsName>箱</goodsName>"
				+ "<goodsPrice>9</goodsPrice></CategoryElcEqLv2><CategoryElcEqLv2 n=\"照明\"><Size>0</Size>"
				+ "<goodsName>灯</goodsName><goodsTel>120</goodsTel></CategoryElcEqLv2></CategoryElcEquipLv1></c>");
		assertEquals(2, ActivityDrawDwg.odaDeviceList.size());
		first = ActivityDrawDwg.odaDeviceList.get(0);
		assertEquals("电气 配电 箱 9", first.CategoryElcEquipLv1 + " " + first.CategoryElcEqLv2 + " " + first.proName + " " + first.proPrice);
		assertEquals("电气 照明 灯 120", last.CategoryElcEquipLv1 + " " + last.CategoryElcEqLv2 + " " + last.proName + " " + last.proPhone);
	}

	/**
	 * J9: the drawing uploaded to the conversion server, polled after 15 s, NAME_t3.dwg downloaded
	 * to MiniCAD/dwg and added to the open file list; asked again, it is already there; no network gives a hint.
	 */
	@Test
	public void conversionUploadsPollsDownloadsAndListsResult() throws Exception {
		TestEnv.servers();
		File f = write("dwg/house.dwg", "AC1024 house".getBytes());
		ActivityFileList list = Robolectric.buildActivity(ActivityFileList.class).setup().get();
		ActivityDrawDwg a = open(drawing(f));
		final File t3 = TestEnv.sdFile("MiniCAD/dwg/house_t3.dwg");
		menu(a, R.id.id_dwgtoobar_tzzh);
		assertEquals(a.getString(R.string.tianzheng_converting), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ID_LAYOUT_PRGRSS).getVisibility());
		final String done = a.getString(R.string.convert_success) + "house_t3.dwg";
		// waitFor allows at least 30 s, which covers the 15 s wait before the poll.
		waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		// Here the converted file holds exactly the bytes that were uploaded.
		assertEquals("AC1024 house", new String(Files.readAllBytes(t3.toPath())));
		assertEquals(View.GONE, a.findViewById(R.id.ID_LAYOUT_PRGRSS).getVisibility());
		ListView rows = (ListView) list.findViewById(R.id.ID_LIST_FILE);
		// The first row after the header views is the converted file.
		assertEquals(t3.getPath(), ((FileItem) rows.getItemAtPosition(rows.getHeaderViewsCount())).getPathName());

		// Clearing the toast proves that the second request shows the message again, this time
		// without the executor being drained.
		ShadowToast.reset();
		menu(a, R.id.id_dwgtoobar_tzzh);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(done, ShadowToast.getTextOfLatestToast());
		// With no active network the request stops at once with network_abnormal.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		menu(a, R.id.id_dwgtoobar_tzzh);
		assertEquals(a.getString(R.string.network_abnormal), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each text becomes a TEXT entity on layer 设备, with its string under group 1. The file is
	 * written as UTF-8 under MiniCAD/dwg.
	 */
	static File dxf(String name, String... texts) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String t : texts)
			sb.append("0\nTEXT\n8\n设备\n1\n").append(t).append('\n');
		return write("dwg/" + name, String.format(DXF, sb).getBytes("UTF-8"));
	}

	/** The intent a tap on the drawing's row in the file list starts. */
	static Intent tapInFileList(File f) {
		// The intent is returned instead of started, so the caller builds the viewer from it. Rows
		// are searched from the first one after the header views.
		ActivityFileList list = Robolectric.buildActivity(ActivityFileList.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) list.findViewById(R.id.ID_LIST_FILE);
		int row = rows.getHeaderViewsCount();
		while (!f.getPath().equals(((FileItem) rows.getItemAtPosition(row)).getPathName()))
			row++;
		rows.performItemClick(null, row, row);
		return shadowOf(list).getNextStartedActivity();
	}

	/**
	 * Writes under MiniCAD in external storage, with the folders created by sdFile.
	 */
	static File write(String name, byte[] data) throws Exception {
		File f = TestEnv.sdFile("MiniCAD/" + name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	/**
	 * Up to 3000 rounds, each running queued tasks, idling the main looper and sleeping 10 ms: at
	 * least 30 s in all.
	 */
	static void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 3000 && !c.call(); i++) {
			tasks.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue(c.call());
	}

	static ActivityController<ActivityDrawDwg> viewer;

	/**
	 * setup() runs create through resume. The open has finished once the progress layout is GONE.
	 */
	static ActivityDrawDwg open(Intent intent) throws Exception {
		final ActivityDrawDwg a = (viewer = Robolectric.buildActivity(ActivityDrawDwg.class, intent)).setup().get();
		waitFor(() -> a.findViewById(R.id.ID_LAYOUT_PRGRSS).getVisibility() == View.GONE);
		return a;
	}

	static Intent drawing(File f) {
		return new Intent(RuntimeEnvironment.getApplication(), ActivityDrawDwg.class).putExtra(
				"com.melsalio.SQ.DWG_FILE", f.getPath());
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static ListView popupList() {
		return (ListView) popup().getContentView().findViewById(R.id.listView);
	}

	/**
	 * Opens the overflow popup, then clicks the item inside the latest popup window.
	 */
	static void menu(ActivityDrawDwg a, int id) {
		a.findViewById(R.id.id_other_menu).performClick();
		popup().getContentView().findViewById(id).performClick();
	}

	static void view(final String part) throws Exception {
		waitFor(() -> cadmini.viewCal().contains(part));
	}

	/**
	 * xy holds x,y pairs, one per pointer, with ids 0 to n-1. Down time and event time are both
	 * the current uptime.
	 */
	static void touch(View v, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Precision is 1 in both axes; meta state, buttons, device, edge flags, source and flags
		// are all 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Used for the server's data files, which lie outside external storage.
	 */
	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	static TextView value(ListView fields, int row) {
		// A null convertView gives a fresh row each time, so earlier views are not reused.
		return (TextView) fields.getAdapter().getView(row, null, fields).findViewById(R.id.id_listvalue);
	}

	static OdaDevicePro parse(String xml) throws Exception {
		return DataParser.parseXml(new ByteArrayInputStream(xml.getBytes("UTF-8")), OdaDevicePro.class);
	}

	/**
	 * Keeps the last broadcast of the given type, or null if none was sent.
	 */
	static Intent lastBroadcast(int type) {
		Intent found = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (i.getIntExtra("com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE", 0) == type)
				found = i;
		return found;
	}
}
