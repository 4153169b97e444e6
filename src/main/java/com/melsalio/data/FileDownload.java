/*
 * Tracks one file download: its URL, name, save path, total and downloaded byte counts, status
 * code and drawing code. It can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the same seven fields in the same order, and
 * CREATOR relies on that order to rebuild instances. The status is an int meant to be one of the
 * STATU_ constants, but nothing here checks it.
 */
package com.melsalio.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsalio.listener.IAdapterItem;

public class FileDownload implements Parcelable, IAdapterItem {

	/* 正在下载 */
	public static final int STATU_DOWNLOADING = 1;
	/* 下载失败 */
	public static final int STATU_DOWNLOAD_FAIL = 2;
	/* 下载完成 */
	public static final int STATU_DOWNLOAD_OK = 3;
	/* 暂停 */
	public static final int STATU_DOWNLOAD_PAUSE = 4;
	/* 等待下载 */
	public static final int STATU_WAIT = 5;
	/* 数据异常 */
	public static final int STATU_CODE_ERROR = 6;

	/**
	 * mStatu starts at 0, so a new object reports this value until setStatu runs.
	 */
	public static final int STATU_NONE = 0;

	/* 文件下载链接 */
	private String mFileUrl;
	/* 文件名称 */
	private String mFileName;
	/* 文件保存路径 */
	private String mFilePath;
	/* 文件大小 */
	private long mSize = 0;
	/* 已经下载大小 */
	private long mDownloadSize = 0;
	/* 状态 正在下载、下载失败、下载完成、暂停 */
	private int mStatu = 0;
	/* 图纸编码 */
	private String mCode;

	/**
	 * The read order must match writeToParcel exactly. Reading a long where a string was written
	 * would shift every later field.
	 */
	public FileDownload(Parcel in) {
		mFileUrl = in.readString();
		mFileName = in.readString();
		mFilePath = in.readString();
		mSize = in.readLong();
		mDownloadSize = in.readLong();
		mStatu = in.readInt();
		mCode = in.readString();
	}

	/**
	 * Only the code is set. URL, name and path stay null, and sizes and status stay 0, until the
	 * setters run.
	 */
	public FileDownload(String code) {
		mCode = code;
	}

	public static final Parcelable.Creator<FileDownload> CREATOR = new Parcelable.Creator<FileDownload>() {

		@Override
		public FileDownload createFromParcel(Parcel source) {
			return new FileDownload(source);
		}

		@Override
		public FileDownload[] newArray(int size) {
			return new FileDownload[size];
		}
	};

	public String getFileUrl() {
		return mFileUrl;
	}

	@Override
	public String getFileName() {
		return mFileName;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public String getCode() {
		return mCode;
	}

	public long getSize() {
		return mSize;
	}

	public long getDownloadSize() {
		return mDownloadSize;
	}

	public int getStatu() {
		return mStatu;
	}

	public void setFileUrl(String fileUrl) {
		mFileUrl = fileUrl;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public void setFilePath(String FilePath) {
		mFilePath = FilePath;
	}

	public void setSize(long size) {
		mSize = size;
	}

	public void setDownloadSize(long downloadSize) {
		mDownloadSize = downloadSize;
	}

	public void setStatu(int statu) {
		mStatu = statu;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFileUrl);
		dest.writeString(mFileName);
		dest.writeString(mFilePath);
		dest.writeLong(mSize);
		dest.writeLong(mDownloadSize);
		dest.writeInt(mStatu);
		dest.writeString(mCode);
	}

	/**
	 * Copies every field from source except mCode, so this object keeps its own code. It is not
	 * Object.clone and creates no new object.
	 */
	public void clone(FileDownload source) {
		mFileUrl = source.mFileUrl;
		mDownloadSize = source.mDownloadSize;
		mFileName = source.mFileName;
		mFilePath = source.mFilePath;
		mSize = source.mSize;
		mStatu = source.mStatu;
	}

	@Override
	public long getItemId() {
		return 0;
	}

	@Override
	public int getItemViewType() {
		return 0;
	}

	@Override
	public boolean isFileItem() {
		return false;
	}

}
