/*
 * Represents a local or cloud file or folder entry, keeping a readable name beside a Base64 form
 * in which '/' is swapped for '#'. Most constructors take the plain name and derive the encoded
 * form. The first constructor instead takes a name from a cloud listing and decodes it. The class
 * also carries selection, cloud, size, time and load-progress values that callers set and read.
 * FileCount and FolderCount are never assigned here and stay 0.
 */
package com.melsalio.data;

import android.util.Base64;

import com.melsalio.R;
import com.melsalio.activitys.BroadcastActivity;
import com.melsalio.listener.IAdapterItem;

public class FileItem implements IAdapterItem {

	private String mFileName;
	private String mBase64FileName = null;
	public String mBase64File = null;
	private String mFilePathName;
	private long mSize;
	private long mTime;
	private boolean mChecked = false;
	private boolean Directory = false;
	private String mCode;
	private boolean yun = false;

	private int FileCount = 0;
	private int FolderCount = 0;

	private long loadSize = 0;

	private int loadState = 0;

	public boolean selectStatus = false;

	/**
	 * mBase64File keeps the raw argument exactly as passed, before any of the steps below.
	 */
	public FileItem(String FileName, long FileSize, long FileTime, boolean yun) {
		this.yun = yun;
		this.mBase64File = FileName;
		// Names BroadcastActivity treats as documents or dxf images are encoded first, so the
		// decode below turns them back into the same text.
		if (BroadcastActivity.isDocFile(FileName)
				|| BroadcastActivity.isImagedxf(FileName)) {
			FileName = Base64.encodeToString(FileName.getBytes(),
					Base64.DEFAULT);
		}
		// A single leading underscore is dropped before decoding.
		if (FileName.indexOf("_") == 0) {
			FileName = FileName.substring(1);
		}
		// Undoes the '/'-to-'#' swap the other constructors apply, so "a#b" becomes "a/b" and
		// standard Base64 is restored before the decode.
		FileName = FileName.replaceAll("#", "/");

		this.mFilePathName = new String(Base64.decode(FileName.getBytes(),
				Base64.DEFAULT));
		// Here the readable name and the path name are the same decoded string.
		this.mFileName = mFilePathName;
		this.mBase64FileName = FileName;

		this.mSize = FileSize;
		this.mTime = FileTime;
	}

	public FileItem(String mFileName, long mFileSize, String yunCode,
			boolean yun) {
		this.mFileName = mFileName;

		// Base64.DEFAULT inserts line breaks, including a trailing newline, and these stay part of
		// mBase64FileName.
		this.mBase64FileName = Base64.encodeToString(mFileName.getBytes(),
				Base64.DEFAULT);
		// The '/' characters of the Base64 alphabet become '#', the form the first constructor
		// reverses.
		this.mBase64FileName = this.mBase64FileName.replaceAll("/", "#");

		this.mSize = mFileSize;
		this.mCode = yunCode;

		this.yun = yun;

	}

	public FileItem(String FileName, String FilePathName, long FileSize,
			long FileTime, boolean checked) {
		this.mFileName = FileName;
		this.mFilePathName = FilePathName;
		this.mBase64FileName = Base64.encodeToString(FileName.getBytes(),
				Base64.DEFAULT);
		this.mBase64FileName = this.mBase64FileName.replaceAll("/", "#");
		this.mSize = FileSize;
		this.mTime = FileTime;
		this.mChecked = checked;
	}

	public FileItem(String FileName, String FilePathName, long FileSize,
			long FileTime, boolean checked, boolean yun) {
		this.mFileName = FileName;
		this.mFilePathName = FilePathName;
		this.mBase64FileName = Base64.encodeToString(FileName.getBytes(),
				Base64.DEFAULT);
		this.mBase64FileName = this.mBase64FileName.replaceAll("/", "#");
		this.mSize = FileSize;
		this.mTime = FileTime;
		this.mChecked = checked;
		this.yun = yun;
	}

	/**
	 * Directory entries get no size or time, so both stay 0.
	 */
	public FileItem(String FileName, String FilePathName, boolean Directory) {
		this.mFileName = FileName;
		this.mFilePathName = FilePathName;
		this.mBase64FileName = Base64.encodeToString(FileName.getBytes(),
				Base64.DEFAULT);
		this.mBase64FileName = this.mBase64FileName.replaceAll("/", "#");
		this.Directory = Directory;
	}

	public int getIconResourceId() {
		// The folder icon is chosen only when the entry was built with Directory true.
		return (Directory) ? R.drawable.folder_icon_default
				: R.drawable.file_icon_default;
	}

	public String getBase64FileName() {
		return this.mBase64FileName;
	}

	public void setmBase64FileName(String mBase64FileName) {
		this.mBase64FileName = mBase64FileName;
	}

	@Override
	public String getFileName() {
		return this.mFileName;
	}

	public void setmFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public void setmFilePathName(String mFilePathName) {
		this.mFilePathName = mFilePathName;
	}

	public String getPathName() {
		return this.mFilePathName;
	}

	public long getSize() {
		return this.mSize;
	}

	public void setSize(long Size) {
		mSize = Size;
	}

	public long getTime() {
		return this.mTime;
	}

	public boolean ismChecked() {
		return mChecked;
	}

	public void setmChecked(boolean mChecked) {
		this.mChecked = mChecked;
	}

	@Override
	public long getItemId() {
		return 0;
	}

	@Override
	public int getItemViewType() {
		return 0;
	}

	public boolean isDirectory() {
		return this.Directory;
	}

	public int getFileCount() {
		return this.FileCount;
	}

	public int getFolderCount() {
		return this.FolderCount;
	}

	@Override
	public boolean isFileItem() {
		return true;
	}

	public String getmCode() {
		return mCode;
	}

	public void setmCode(String mCode) {
		this.mCode = mCode;
	}

	public boolean isYun() {
		return yun;
	}

	public void setYun(boolean yun) {
		this.yun = yun;
	}

	public long getLoadSize() {
		return loadSize;
	}

	public void setLoadSize(long loadSize) {
		this.loadSize = loadSize;
	}

	public int getLoadState() {
		return loadState;
	}

	public void setLoadState(int loadState) {
		this.loadState = loadState;
	}
}
