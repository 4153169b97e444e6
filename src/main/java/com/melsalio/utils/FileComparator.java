/*
 * Orders file items with directories before files, then by case-sensitive name through
 * String.compareTo.
 */
package com.melsalio.utils;

import com.melsalio.data.FileItem;

import java.util.Comparator;

public class FileComparator implements Comparator<FileItem> {
	@Override
	public int compare(FileItem file1, FileItem file2) {
		return file1.isDirectory() && !file2.isDirectory() ? -1000 : !file1.isDirectory() && file2.isDirectory() ? 1000 : file1.getFileName().compareTo(file2.getFileName());// 是文件夹的放前面
	}
}
