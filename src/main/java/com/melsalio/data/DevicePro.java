/*
 * Holds one device's descriptive strings (name, maker, model, price, parameters, phone and more)
 * as a list entry under IAdapterItem. All seven fields are public and set together by the
 * constructor, and only name and maker have accessors.
 */
package com.melsalio.data;

import com.melsalio.listener.IAdapterItem;

public class DevicePro implements IAdapterItem {

	/**
	 * 设备名-设备产商-设备型号-设备价格-设备参数-设备更多信息
	 */

	public String proName = null;
	public String proMan = null;
	public String proModel = null;
	public String proPrice = null;
	public String proParameters = null;
	public String proPhone = null;
	public String proMore = null;

	public DevicePro(String proName, String proMan, String proModel,
			String proPrice, String proParameters, String proPhone,
			String proMore) {
		this.proName = proName;
		this.proMan = proMan;
		this.proModel = proModel;
		this.proPrice = proPrice;
		this.proParameters = proParameters;
		this.proPhone = proPhone;
		this.proMore = proMore;

	}

	public String getproName() {
		return proName;
	}

	public void setproName(String proName) {
		this.proName = proName;
	}

	/**
	 * The four IAdapterItem methods return fixed defaults for every instance: id 0, view type 0, a
	 * null file name and not a file item. Ids therefore cannot tell two entries apart.
	 */
	@Override
	public long getItemId() {
		return 0;
	}

	@Override
	public int getItemViewType() {
		return 0;
	}

	@Override
	public String getFileName() {
		return null;
	}

	@Override
	public boolean isFileItem() {
		return false;
	}

	public String getProMan() {
		return proMan;
	}

	public void setProMan(String proMan) {
		this.proMan = proMan;
	}

}
