/*
 * Base activity that, between onCreate and onDestroy, receives the app's message action and passes
 * each message to onRcvBroadcastMsg for subclasses. Static helpers classify file names by
 * lowercase extension, parse list times and convert the browse history between a map and
 * tab-separated text, and saveSPStringValueHis rereads, reorders and rewrites the history file.
 * The PC methods post a form to the PC server asynchronously. onPcReply then parses the XML reply
 * into the shared static pcConnect or pcFileList and broadcasts the request's type, so every open
 * screen, this one included, learns the result.
 */
package com.melsalio.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsalio.R;
import com.melsalio.data.PostConnectEntity;
import com.melsalio.data.PostFileListEntity;
import com.melsalio.data.PostSendFileEntity;
import com.melsalio.utils.DataParser;
import com.melsalio.utils.FileUtil;

import org.apache.http.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/**
 * 界面基类：界面存活期间接收应用内广播 "com.melsalio.SQ.BROADCAST_MESSAGE" 并交给
 * onRcvBroadcastMsg；提供文件类型判断、浏览历史、对话框与电脑连接等公用方法
 */
public class BroadcastActivity extends Activity {

	/**
	 * Receivers read the message kind from the extra
	 * com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE.
	 */
	public static final String BROADCAST_ACTION = "com.melsalio.SQ.BROADCAST_MESSAGE";
	private static final String PC_SERVER = "http://files.example/pm/file.php";
	/** 电脑连接二维码：PC_LINK + 电脑码 + "&name=" + 电脑名 */
	private static final String PC_LINK = PC_SERVER + "?code=";

	/** 由本程序打开图纸时置 true，图纸界面关闭时不再上报启动 */
	public static boolean bOpenDwgFromSelf = false;
	/** 电脑连接结果、电脑文件列表、发送文件结果 */
	public static PostConnectEntity pcConnect = new PostConnectEntity();
	public static PostFileListEntity pcFileList = new PostFileListEntity();
	public static PostSendFileEntity pcSendFile = new PostSendFileEntity();
	/** 扫描的电脑连接码：1 电脑码，3 电脑名 */
	public static String[] pcClickcode = new String[4];
	/** 电脑服务器表单字段：0 动作，1 模块，2 电脑码，3 手机，4 名称，5 文件名 */
	public static final String[] postServer = { "act", "m", "code", "phone", "name", "filename" };
	/**
	 * The device model string, sent as the phone field with every PC request.
	 */
	public static String PHONE_MAC = android.os.Build.MODEL;

	/**
	 * The extension lists are lowercase and include the dot, because endsWith lowercases the name
	 * before comparing.
	 */
	private static final String[] IMAGE_EXT = { ".jpg", ".jpeg", ".png", ".bmp", ".gif" };
	private static final String[] DOC_EXT = { ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".txt" };
	private static final String[] DRAWING_EXT = { ".dwg", ".dxf" };
	private static final String[] DXF_EXT = { ".dxf" };
	/** getFileTypeNum 的图标分类，下标即类型号 */
	private static final String[][] TYPE_EXT = { { ".dwg" }, DXF_EXT, IMAGE_EXT, { ".doc", ".docx", ".txt" },
			{ ".xls", ".xlsx" }, { ".ppt", ".pptx" }, { ".pdf" } };

	protected int iscreenWidth;
	protected int iscreenHeight;
	protected Activity thisActivity;
	/** 浏览历史：路径 -> 文件名，保存在 MiniCAD/font/browshistory.txt */
	protected LinkedHashMap<String, String> browhis = new LinkedHashMap<String, String>();

	/**
	 * Registered in onCreate and unregistered in onDestroy, so a subclass receives messages only
	 * while the activity exists.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onRcvBroadcastMsg(context, intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisActivity = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		iscreenWidth = dm.widthPixels;
		iscreenHeight = dm.heightPixels;
		// Subclasses must call super.onCreate; otherwise the unregisterReceiver in onDestroy
		// throws IllegalArgumentException.
		registerReceiver(receiver, new IntentFilter(BROADCAST_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** 子类处理应用内广播；基类本身不处理任何类型 */
	protected void onRcvBroadcastMsg(Context context, Intent intent) {
		// 各界面按 BROADCAST_TYPE 自行处理
	}

	/**
	 * Case-insensitive suffix test that matches nothing for a null name; "Plan.DWG" becomes
	 * "plan.dwg" and matches ".dwg".
	 */
	private static boolean endsWith(String name, String[] exts) {
		if (name == null)
			return false;
		String lower = name.toLowerCase(Locale.US);
		for (String ext : exts)
			if (lower.endsWith(ext))
				return true;
		return false;
	}

	public static boolean isImage(String name) {
		return endsWith(name, IMAGE_EXT);
	}

	/** DWG/DXF 图纸 */
	public static boolean checkFileType(String name) {
		return endsWith(name, DRAWING_EXT);
	}

	public static boolean isDocFile(String name) {
		return endsWith(name, DOC_EXT);
	}

	/** 服务器传来的图片与 dxf 文件名为明文，其余为 Base64 */
	public static boolean isImagedxf(String name) {
		return isImage(name) || endsWith(name, DXF_EXT);
	}

	/** 列表图标：0 dwg，1 dxf，2 图片，3 doc，4 xls，5 ppt，6 pdf，其它 -1 */
	public static int getFileTypeNum(String name) {
		// The first matching group wins in array order, so the index is the type number: "a.DXF"
		// skips group 0 and returns 1, while "a.zip" returns -1.
		for (int i = 0; i < TYPE_EXT.length; i++)
			if (endsWith(name, TYPE_EXT[i]))
				return i;
		return -1;
	}

	/** 电脑文件列表中的时间 yyyy-MM-dd HH:mm:ss */
	public static Date stringToDate(String time) {
		// Uses a new US-locale formatter on each call; null or unparsable input returns Date(0),
		// the epoch, instead of throwing.
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
		} catch (Exception e) {
			return new Date(0);
		}
	}

	/** 历史记录写成文本：每行 路径\t文件名 */
	public static String transMapToStringBrowsHis(Map<String, String> map) {
		// A key or value that contains a tab or newline does not read back the same through
		// transStringToMapHis.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet())
			sb.append(e.getKey()).append('\t').append(e.getValue()).append('\n');
		return sb.toString();
	}

	public static LinkedHashMap<String, String> transStringToMapHis(String text) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		// Lines with no tab, or with the tab first (empty key), are dropped. Only the first tab
		// splits, and a repeated key takes the later value but keeps its first position.
		for (String line : text.split("\n")) {
			int tab = line.indexOf('\t');
			if (tab > 0)
				map.put(line.substring(0, tab), line.substring(tab + 1));
		}
		return map;
	}

	/** 将文件移到浏览历史末尾并写回历史文件 */
	protected int saveSPStringValueHis(String strKey, String strVal) {
		// The folder is not created here. If it is missing, opening the file for writing fails
		// inside the try and only a stack trace is printed.
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/MiniCAD/font/",
				"browshistory.txt");
		try {
			LinkedHashMap<String, String> his = new LinkedHashMap<String, String>();
			if (file.exists()) {
				// The \A delimiter makes next() return the whole file as one token; an empty file
				// has no token, which is why hasNext is checked.
				Scanner scanner = new Scanner(file, "UTF-8").useDelimiter("\\A");
				his = transStringToMapHis(scanner.hasNext() ? scanner.next() : "");
				scanner.close();
				// Removing first moves an existing path to the end, because put on a present key
				// keeps the old position. The file's order is therefore least recent first.
				his.remove(strKey);
			}
			his.put(strKey, strVal);
			FileOutputStream out = new FileOutputStream(file, false);
			out.write(transMapToStringBrowsHis(his).getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * A toast is created only when none is passed, and the new toast is not returned, so each null
	 * call makes a fresh one; a passed toast gets its text replaced and is shown again.
	 */
	public void showToastMsg(Toast mToast, Context mContext, String text, int duration) {
		if (mToast == null)
			mToast = Toast.makeText(mContext, text, duration);
		else
			mToast.setText(text);
		mToast.show();
	}

	protected void messageBox(String title, String message, String ok) {
		messageBox(title, message, 0, ok, null, null, null, null);
	}

	/**
	 * A button appears only when its label is non-null, and all three buttons share one listener
	 * that tells them apart by its which argument. An icon of 0 means no icon, and the method
	 * returns the dialog already shown.
	 */
	protected AlertDialog messageBox(String title, String message, int icon, String positive,
			String negative, String neutral, DialogInterface.OnClickListener onClick,
			DialogInterface.OnCancelListener onCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message);
		if (icon != 0)
			builder.setIcon(icon);
		if (positive != null)
			builder.setPositiveButton(positive, onClick);
		if (negative != null)
			builder.setNegativeButton(negative, onClick);
		if (neutral != null)
			builder.setNeutralButton(neutral, onClick);
		if (onCancel != null)
			builder.setOnCancelListener(onCancel);
		return builder.show();
	}

	/** 文件存在返回 1，否则 0 */
	public int checkFileExists(String path) {
		return path != null && new File(path).exists() ? 1 : 0;
	}

	protected void openActivityDrawDwg(String key, String path, String codeKey, String code) {
		bOpenDwgFromSelf = true;
		Intent intent = new Intent(this, ActivityDrawDwg.class);
		// The path and the code go in as two extras under keys chosen by the caller.
		intent.putExtra(key, path);
		intent.putExtra(codeKey, code);
		startActivity(intent);
	}

	/** 用系统程序按 MIME 类型打开文件 */
	protected void openFileUseSystem(String path) {
		File f = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(f), FileUtil.getMIMEType(f.getName()));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToastMsg(null, this, getString(R.string.file_open_fail), Toast.LENGTH_SHORT);
		}
	}

	/** 媒体库 URI 转为文件路径 */
	protected String getMFilePath(String uri) {
		// Queries the DATA column for the URI; when there is no cursor or no row, the input string
		// comes back unchanged, and the cursor is closed in every case.
		Cursor cursor = getContentResolver().query(Uri.parse(uri),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null)
			return uri;
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : uri;
		} finally {
			cursor.close();
		}
	}

	/** 识别电脑连接码，是则填入 pcClickcode 并返回 1 */
	protected int ecodeUrlCheck(String scanned) {
		if (scanned == null || !scanned.startsWith(PC_LINK))
			return 0;
		// Splitting on = and & must give exactly four parts: link prefix, code, "name", encoded
		// name. For "...?code=AB12&name=My%20PC" the parts are [..., AB12, name, My%20PC], giving
		// code AB12 and name "My PC". An empty name, or an = or & inside a value, changes the
		// count and the link is rejected.
		String[] parts = scanned.split("[=&]");
		if (parts.length != 4 || parts[1].length() == 0)
			return 0;
		try {
			pcClickcode[1] = parts[1];
			pcClickcode[3] = URLDecoder.decode(parts[3], "UTF-8");
		} catch (Exception e) {
			return 0;
		}
		return 1;
	}

	private void postPcServer(String module, String action, String code, final Toast toast,
			final int broadcastType) {
		RequestParams params = new RequestParams();
		// Only postServer fields 0 to 3 are sent: action, module, code and phone model.
		params.put(postServer[0], action);
		params.put(postServer[1], module);
		params.put(postServer[2], code);
		params.put(postServer[3], PHONE_MAC);
		// Each request uses a new client. Success passes the body to onPcReply and any failure
		// passes null, so both paths end in a broadcast.
		new AsyncHttpClient().post(PC_SERVER, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {
				onPcReply(content, toast, broadcastType);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
				onPcReply(null, toast, broadcastType);
			}
		});
	}

	/** 电脑服务器的回复：连接结果存入 pcConnect，文件列表存入 pcFileList，然后广播 */
	private void onPcReply(byte[] content, Toast toast, int broadcastType) {
		// A failed request shows the network error toast, but still stores an empty entity and
		// broadcasts, so listeners always get an answer.
		if (content == null)
			showToastMsg(toast, thisActivity, getString(R.string.networkerror), Toast.LENGTH_SHORT);
		// 1050 is the connect reply; every other type, 1051 or 1055, is treated as a file list.
		if (broadcastType == 1050) {
			PostConnectEntity entity = content == null ? null
					: DataParser.parseXml(new ByteArrayInputStream(content), PostConnectEntity.class);
			// A null from the parser resets the field to a fresh empty entity, as a null body
			// does, so the static field is never null.
			pcConnect = entity == null ? new PostConnectEntity() : entity;
		} else {
			PostFileListEntity entity = content == null ? null
					: DataParser.parseXml(new ByteArrayInputStream(content), PostFileListEntity.class);
			pcFileList = entity == null ? new PostFileListEntity() : entity;
		}
		sendBroadcast(new Intent(BROADCAST_ACTION).putExtra(
				"com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE", broadcastType));
	}

	/** 连接电脑：结果存入 pcConnect，广播 1050；上一台电脑的文件列表作废 */
	protected void connectPostServer(String module, String action, String code, Toast toast) {
		// Cleared before the request goes out, so a list read while connecting is already empty.
		pcFileList = new PostFileListEntity();
		postPcServer(module, action, code, toast, 1050);
	}

	/** 取电脑文件列表：结果存入 pcFileList，刷新时广播 1055，否则 1051 */
	protected void getFileListService(String module, String action, String code, Toast toast,
			boolean refresh) {
		postPcServer(module, action, code, toast, refresh ? 1055 : 1051);
	}
}
