/*
 * Holds a result code starting at "-1", plus the file entries added through addFileItemMsg.
 */
package com.melsalio.data;

import java.util.ArrayList;

public class PostFileListEntity {
	private String mRet = "-1";
	public ArrayList<FileItem> mFileList = new ArrayList<FileItem>();

	public String getmRet() {
		return mRet;
	}

	public void setmRet(String mRet) {
		this.mRet = mRet;
	}

	/**
	 * Passes size before time to match the FileItem constructor and marks each entry as cloud.
	 */
	public void addFileItemMsg(String name, long time, long size) {
		mFileList.add(new FileItem(name, size, time, true));
	}
}
