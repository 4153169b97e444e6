/*
 * Shows the welcome layout, starts ServiceOdaCad and, on a background task, copies a sample
 * drawing, a help document and fonts from the app's assets to external storage when they are
 * missing. After a two-second pause it opens ActivityFileList and closes itself. doBackTask drives
 * the copying through createSimpleDwg, createSimpleDoc and createFontFile. Each of these copies
 * one asset in 4096-byte chunks and deletes the partial output on any exception.
 */
package com.melsalio.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import com.ixdeevf.olol.l;
import com.melsalio.R;
import com.melsalio.services.ServiceOdaCad;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 显示欢迎界面，同时启动后台服务
 */
public class SplashActivity extends BroadcastActivity {

	/**
	 * Set by the name filter when the matching sample file is found, and reset to false after each
	 * check so the next launch starts clean.
	 */
	private static boolean brDoc = false;
	private static boolean brDwg = false;
	private final String DWG_PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/MiniCAD/dwg/";
	private final String FONT_PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/MiniCAD/font/";
	/**
	 * Prefix inside the assets folder: a font_list entry "a.ttf" is read from font/a.ttf and
	 * written to FONT_PATH plus a.ttf.
	 */
	private final String ASSET_PATH = "font/";

	/** 后台检测应用程序临时文件的目录是否存在，不存在则启动创建文件动作 */
	private void doBackTask() {
		// 启动一个异步事件，检测安装目录存在否则创建
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@SuppressLint("DefaultLocale")
			@Override
			protected Void doInBackground(Void... params) {
				// Any exception skips the remaining steps, including the sleep, but null is still
				// returned, so onPostExecute always opens the file list.
				try {
					File f = new File(DWG_PATH);
					// 过滤检测是否含有示例文件
					String[] fileNams = f.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (!brDoc
									&& filename.compareTo("MiniCADHelp.docx") == 0) {
								brDoc = true;
								return true;
							} else if (!brDwg
									&& filename.compareTo("simple.dwg") == 0) {
								brDwg = true;
								return true;
							}
							return false;
						}
					});
					// 执行应用程序文件存在性检测并进行创建操作
					if (fileNams == null || fileNams.length == 0) {
						createSimpleDwg();
						createSimpleDoc();
					} else {
						if (!brDwg)
							createSimpleDwg();
						if (!brDoc)
							createSimpleDoc();
					}
					brDwg = brDoc = false;

					File fonts = new File(FONT_PATH);
					// mkdir creates only the last folder level, whose parent MiniCAD already
					// exists after the dwg step above; createFontFile also calls mkdirs.
					fonts.mkdir();
					String[] fonts_inSDCard = fonts.list();
					String[] fontlist_inAssert = getResources()
							.getStringArray(R.array.font_list);

					int count = fontlist_inAssert.length;
					for (int i = 0; i < count; i++) {
						boolean fileHasIn = false;
						if (fonts_inSDCard != null)
							for (String font_incard : fonts_inSDCard) {
								// Names are compared case-insensitively, so "A.TTF" in the asset
								// list matches "a.ttf" on storage and is not copied again.
								if (fontlist_inAssert[i].toLowerCase().equals(
										font_incard.toLowerCase())) {
									fileHasIn = true;
									break;// 已经存在
								}
							}
						if (!fileHasIn) {// 不存在
							createFontFile(FONT_PATH + fontlist_inAssert[i],
									ASSET_PATH + fontlist_inAssert[i]);
						}
					}

					// 线程等待时间两秒钟
					Thread.sleep(2000);
				} catch (Exception e) {
					return null;
				}
				// 该返回值将传给onPostExecute方法
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// onPostExecute runs on the UI thread, where starting an activity and finishing
				// this one are allowed.
				Intent intent = new Intent(getApplicationContext(),
						ActivityFileList.class);
				startActivity(intent);
				finish();
			}
		};

		task.execute();
	}

	/**
	 * 创建字体文件
	 * 
	 * @param fontFilePath
	 *            储存绝对路径
	 * @param fontName
	 *            字体文件的名称
	 */
	private void createFontFile(String fontFilePath, String fontName) {

		// fontName receives the asset-relative path, which is ASSET_PATH plus the list entry, not
		// a bare name.
		try {
			File file_font_dir = new File(FONT_PATH);
			file_font_dir.mkdirs();
			InputStream is = new BufferedInputStream(getResources().getAssets()
					.open(fontName));
			OutputStream os = new BufferedOutputStream(new FileOutputStream(
					fontFilePath, false));
			byte[] buff = new byte[4096];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = is.read(buff)) > 0) {
				os.write(buff, 0, len);
			}
			is.close();
			os.close();
		} catch (Exception e) {
			// Removing the partial file keeps the next launch's name check from treating a broken
			// copy as present.
			new File(fontFilePath).delete();
		}

	}

	/**
	 * 创建simple.dwg临时文件于MiniCAD/dwg目录中
	 */
	private void createSimpleDwg() {
		try {
			// The same location as DWG_PATH plus simple.dwg, which is the path the catch below
			// deletes.
			String OUT_FILE = Environment.getExternalStorageDirectory()
					.getPath() + "/MiniCAD/dwg/" + "simple.dwg";

			File file_dwg_dir = new File(DWG_PATH);
			file_dwg_dir.mkdirs();
			InputStream is = new BufferedInputStream(getResources().getAssets()
					.open("simple.dwg"));
			OutputStream os = new BufferedOutputStream(new FileOutputStream(
					OUT_FILE, false));
			byte[] buff = new byte[4096];
			int len;
			while ((len = is.read(buff)) > 0) {
				os.write(buff, 0, len);
			}
			is.close();
			os.close();
		} catch (Exception e) {
			new File(DWG_PATH, "simple.dwg").delete();
		}
	}

	/** 创建MiniCADHelp.docx 文档 */
	private void createSimpleDoc() {
		try {
			String OUT_FILE = Environment.getExternalStorageDirectory()
					.getPath() + "/MiniCAD/dwg/" + "MiniCADHelp.docx";

			File file_dwg_dir = new File(DWG_PATH);
			file_dwg_dir.mkdirs();
			InputStream is = new BufferedInputStream(getResources().getAssets()
					.open("MiniCADHelp.docx"));
			OutputStream os = new BufferedOutputStream(new FileOutputStream(
					OUT_FILE, false));
			byte[] buff = new byte[4096];
			int len;
			while ((len = is.read(buff)) > 0) {
				os.write(buff, 0, len);
			}
			is.close();
			os.close();
		} catch (Exception e) {
			new File(DWG_PATH, "MiniCADHelp.docx").delete();
		}
	}

	/**
	 * doBackTask returns at once, so the service start below does not wait for the copying.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// 后台执行应用程序必要的临时文件目录是否存在
		doBackTask();
		Intent svrIntent;
		// 启动后台服务
		svrIntent = new Intent(getApplicationContext(), ServiceOdaCad.class);
		// The same extra and value are sent by UpdateActivity.
		svrIntent.putExtra("com.melsalio.SQ.START_SERVICE_TYPE", 1005);
		getApplicationContext().startService(svrIntent);

		// 初始化第三方库
		l.a(this);

	}

}
