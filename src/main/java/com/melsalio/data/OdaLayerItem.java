/*
 * Mutable record for one layer entry: a name, an off flag and a numeric id. Each is set and read
 * through a matching accessor with no checks; they start as null, false and 0.
 */
package com.melsalio.data;

/**
 * 图层Dialog的一个图层项
 */
public class OdaLayerItem {
	/**
	 * 图层名
	 */
	private String mName;
	/**
	 * 是否关闭
	 */
	private boolean mOff;
	/**
	 * Id
	 */
	private long mId;

	/**
	 * 获取图层名
	 */
	public String getName() {
		return mName;
	}

	/**
	 * 获取是否关闭
	 */
	public boolean isOff() {
		return mOff;
	}

	/**
	 * 获取ID
	 */
	public long getId() {
		return mId;
	}

	/**
	 * 设置图层名
	 */
	public void setName(String name) {
		mName = name;
	}

	/**
	 * 设置是否关闭
	 */
	public void setOff(boolean off) {
		mOff = off;
	}

	/**
	 * 设置ID
	 */
	public void setId(long id) {
		mId = id;
	}
}
