/*
 * Stores the running Application in a static field for global access and holds two check flags
 * read and written under the instance lock. Also provides a lenient integer parser.
 */
package com.melsalio;

import android.app.Application;

/**
 * 应用程序对象：全局访问点，并记录后台服务的检测状态，防止同时进行两次检测
 */
public class MainApp extends Application {

	private static MainApp app;
	private boolean everydayChecking = false;
	private boolean updateChecking = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// getApp returns null until this has run.
		app = this;
	}

	public static MainApp getApp() {
		return app;
	}

	public synchronized boolean isEverydayChecking() {
		return everydayChecking;
	}

	public synchronized void setEverydayChecking(boolean checking) {
		everydayChecking = checking;
	}

	public synchronized boolean isUpdateChecking() {
		return updateChecking;
	}

	public synchronized void setUpdateChecking(boolean checking) {
		updateChecking = checking;
	}

	/** 字符串转整数，无法转换时返回 fallback */
	public static int String2Int(String value, int fallback) {
		try {
			// Null, empty, non-numeric or out-of-range input lands in the catch: (" 12 ", 0) gives
			// 12, while ("12a", 0) gives 0.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return fallback;
		}
	}
}
