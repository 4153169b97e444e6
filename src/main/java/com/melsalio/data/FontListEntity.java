/*
 * A plain holder for a version string and a URL, with no checks; both fields start null.
 */
package com.melsalio.data;

/**
 * 服务器字体列表信息：版本号与列表地址
 */
public class FontListEntity {
	private String mVersion;
	private String mUrl;

	public String getmVersion() {
		return mVersion;
	}

	public void setmVersion(String mVersion) {
		this.mVersion = mVersion;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}
}
