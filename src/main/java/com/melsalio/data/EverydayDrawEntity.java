/*
 * Plain holder for one drawing entry: code, name and size as strings plus a picture flag. Each is
 * written by its setter and read back unchanged; they start as null or false.
 */
package com.melsalio.data;

public class EverydayDrawEntity {
	private String mCode = null;
	private String mName = null;
	private String mSize = null;
	private boolean misPicture = false;

	public void setCode(String code) {
		mCode = code;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setSize(String size) {
		mSize = size;
	}

	public void setIsPicture(boolean isPic) {
		misPicture = isPic;
	}

	public String getCode() {
		return mCode;
	}

	public String getName() {
		return mName;
	}

	public String getSize() {
		return mSize;
	}

	public boolean getIsPicture() {
		return misPicture;
	}
}
