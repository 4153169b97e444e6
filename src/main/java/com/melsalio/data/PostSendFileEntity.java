/*
 * Holds a result code string that stays "-1" until setmRet is called.
 */
package com.melsalio.data;

public class PostSendFileEntity {
	private String mRet = "-1";

	public String getmRet() {
		return mRet;
	}

	public void setmRet(String mRet) {
		this.mRet = mRet;
	}
}
