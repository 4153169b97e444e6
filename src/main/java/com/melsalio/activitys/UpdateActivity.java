/*
 * Offers an update whose url, desc and code come from the launching intent. On accept, a worker
 * thread downloads the file to MiniCAD/update/update.apk and reports progress through the handler,
 * then the file is handed to the package installer. On decline, the code is stored as
 * "jump_version" in the oda_config preferences. The worker thread and the UI share connection,
 * FileLength, totalLength and fileSavePath. Handler messages 0, 1 and 2 arrive in that order: set
 * max, update progress, finish.
 */
package com.melsalio.activitys;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melsalio.R;
import com.melsalio.services.ServiceOdaCad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateActivity extends BroadcastActivity {
	/**
	 * Kept as a field so the cancel handlers on the UI thread can disconnect a running download.
	 */
	private HttpURLConnection connection;
	private String fileSavePath;
	private InputStream is;
	private FileOutputStream os;
	/**
	 * From getContentLength, which is -1 when the server sends no length; it becomes the dialog
	 * maximum.
	 */
	private int FileLength;
	/**
	 * Holds only the byte count of the last read; the running total is totalLength.
	 */
	private int downFileLength;
	private int totalLength = 0;
	private ProgressDialog m_pDialog;

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private String downUrl;
	private String desc;
	private int code;

	private String savaPath = Environment.getExternalStorageDirectory()
			.getPath() + "/MiniCAD/update/";

	private Toast toast = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {

				switch (msg.what) {
				case 0:
					m_pDialog.setMax(FileLength);
					break;
				case 1:
					// Reads totalLength when the message is handled, so it may already include
					// chunks written after the message was sent.
					m_pDialog.setProgress(totalLength);
					break;
				// Sent only after the read loop completes without an exception.
				case 2:
					showToastMsg(
							toast,
							UpdateActivity.this,
							getApplicationContext().getResources().getString(
									R.string.id_aupdate_downin), Toast.LENGTH_SHORT);
					m_pDialog.cancel();
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(fileSavePath)),
							"application/vnd.android.package-archive");
					startActivity(intent);
					finish();
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		update();
		Intent svrIntent;
		// 启动后台服务
		svrIntent = new Intent(getApplicationContext(), ServiceOdaCad.class);
		svrIntent.putExtra("com.melsalio.SQ.START_SERVICE_TYPE", 1005);
		getApplicationContext().startService(svrIntent);

	}

	private void update() {
		fileSavePath = Environment.getExternalStorageDirectory().getPath()
				+ "/MiniCAD/update/" + "update.apk";

		sp = getSharedPreferences("com.melsalio.SQ.oda_config", MODE_PRIVATE);
		editor = sp.edit();// 获取编辑器

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes this app's notification with id 0.
		manager.cancel(0);
		Intent intent = getIntent();
		downUrl = intent.getStringExtra("url");
		desc = intent.getStringExtra("desc");
		// code defaults to 0 when the intent has no "code" extra.
		code = intent.getIntExtra("code", 0);
		m_pDialog = new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_pDialog.setTitle(R.string.id_aupdate_loading);
		m_pDialog.setIndeterminate(false);
		// Back cannot dismiss the progress dialog, so the button below is the only way to abort.
		m_pDialog.setCancelable(false);
		m_pDialog.setButton(getText(R.string.canlse),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						paramDialogInterface.cancel();
						m_pDialog.cancel();
						if (connection != null)
							connection.disconnect();
						
						File file = new File(fileSavePath);
						// Deletes the partial download before closing the screen.
						file.delete();
						UpdateActivity.this.finish();
					}
				});
		messageBox(getString(R.string.check_update_hint), desc,
				R.drawable.ic_launcher, getString(R.string.update_now),
				getString(R.string.jump_update), null,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						// Only the positive button starts the download; any other button records
						// the skipped version.
						if (paramInt == DialogInterface.BUTTON_POSITIVE) {
							m_pDialog.show();
							// Network I/O must stay off the main thread on Android, so the
							// download runs on its own thread.
							Thread thread = new Thread() {
								public void run() {
									try {
										DownFile(downUrl);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							thread.start();
						} else {
							editor.putInt("jump_version", code);
							editor.commit();
							UpdateActivity.this.finish();
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface paramDialogInterface) {
						// The prompt was dismissed before any download started, so connection is
						// normally still null here.
						if (connection != null)
							connection.disconnect();
						File file = new File(fileSavePath);
						file.delete();
						UpdateActivity.this.finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		if (toast != null)
			toast.cancel();
		super.onDestroy();
	}

	private void DownFile(String saveUrl) {
		try {
			File dir = new File(savaPath);
			if (!dir.exists()) {
				// mkdir creates only the update folder and relies on MiniCAD already existing.
				dir.mkdir();
			}
			File saveFile = new File(fileSavePath);
			if (!saveFile.exists()) {
				try {
					saveFile.createNewFile();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			URL upurl = new URL(saveUrl);
			connection = (HttpURLConnection) upurl.openConnection();

			connection.setRequestProperty("User-Agent", "PacificHttpClient");
			// Allows 10 seconds to connect and 20 seconds for each read.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			is = connection.getInputStream();
			Message message = new Message();
			os = new FileOutputStream(saveFile, false);
			byte buff[] = new byte[1024 * 4];
			FileLength = connection.getContentLength();
			message.what = 0;
			handler.sendMessage(message);
			// One progress message is sent per chunk of up to 4096 bytes, so a 1 MiB file posts
			// about 256 messages.
			while ((downFileLength = is.read(buff)) > 0) {
				os.write(buff, 0, downFileLength);
				totalLength += downFileLength;
				message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}

			message = new Message();
			message.what = 2;
			handler.sendMessage(message);
		} catch (Exception ex) {
			// 下载或访问文件出错
			if (connection != null)
				connection.disconnect();
			// On failure the partial APK is removed, and message 2 is never sent.
			File file = new File(fileSavePath);
			file.delete();
			ex.printStackTrace();
		} finally {
			// Runs after both success and failure, closing whichever streams were opened.
			if (connection != null)
				connection.disconnect();
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}
