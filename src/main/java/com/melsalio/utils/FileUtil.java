/*
 * Static helpers for external-storage paths and for a MIME lookup by file extension.
 */
package com.melsalio.utils;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 文件路径与类型工具
 */
public class FileUtil {

	/** 外部存储根目录 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** 目录与文件名拼接为完整路径 */
	public static String combinPath(String path, String fileName) {
		// A separator is added only when missing: ("/sdcard", "a.dwg") and ("/sdcard/", "a.dwg")
		// both give "/sdcard/a.dwg".
		return path + (path.endsWith(File.separator) ? "" : File.separator) + fileName;
	}

	/** 按扩展名取 MIME 类型，未知类型返回通配类型 */
	public static String getMIMEType(String fileName) {
		int dot = fileName.lastIndexOf('.');
		String type = null;
		if (dot >= 0)
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					fileName.substring(dot + 1).toLowerCase(Locale.US));
		return type == null ? "*/*" : type;
	}
}
