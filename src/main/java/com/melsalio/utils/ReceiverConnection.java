/*
 * On every broadcast it receives, starts ServiceOdaCad with start type 1004 if wifi or mobile data
 * is connected, and when a download completes it stores the file's local path and name in the
 * "urlfilelist" preferences.
 */
package com.melsalio.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melsalio.services.ServiceOdaCad;

public class ReceiverConnection extends BroadcastReceiver {
	private DownloadManager manager;
	private SharedPreferences fileSp;
	private SharedPreferences.Editor fEditor;

	private void checkPush(Context context)
	{
		Intent svrIntent = new Intent(context,
				ServiceOdaCad.class);
		svrIntent.putExtra("com.melsalio.SQ.START_SERVICE_TYPE", 1004);
		context.startService(svrIntent);

	}
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 没有该类网络的设备上查询结果为null
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// A device without that network type yields null info, so its state stays null and
			// never equals CONNECTED.
			NetworkInfo.State wifi = null == wifiInfo ? null : wifiInfo.getState();
			NetworkInfo.State mobile = null == mobileInfo ? null : mobileInfo.getState();

			if (NetworkInfo.State.CONNECTED == wifi
					|| NetworkInfo.State.CONNECTED == mobile) {
				checkPush(context);
			}
			// These fields are set again on every broadcast inside the try, and the download
			// branch below relies on them.
			manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			fileSp = context.getSharedPreferences("urlfilelist", Context.MODE_APPEND);
			fEditor = fileSp.edit();
			
		} catch (Exception e) {
		}

		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {// 下载完成
			// 0 is used when the intent carries no id; the query filters on whatever id results.
			long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downId);
			Cursor cursor = manager.query(query);
			int columnCount = cursor.getColumnCount();
			String filePath = null;
			String fileName = null;

			while (cursor.moveToNext()) {
				for (int j = 0; j < columnCount; j++) {
					String columnName = cursor.getColumnName(j);
					String columnValue = cursor.getString(j);
					if (columnName.equals(DownloadManager.COLUMN_LOCAL_FILENAME) && columnValue != null) {
						filePath = columnValue;
						// The name is the text after the last slash, e.g.
						// "/sdcard/Download/plan.dwg" gives "plan.dwg".
						fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
					}
					
					// Each row with a local file name is saved as full path to file name and
					// committed at once.
					if (columnName.equals(DownloadManager.COLUMN_LOCAL_FILENAME) && filePath != null) {
						fEditor.putString(filePath, fileName);
						fEditor.commit();
					}
				}

			}
			cursor.close();
		}
	

	
	}
}
