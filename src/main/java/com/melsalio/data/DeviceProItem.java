/*
 * Pairs a public label string with a value string as a list entry, with getters and setters for
 * both. The IAdapterItem methods return the same fixed defaults for every instance.
 */
package com.melsalio.data;

import com.melsalio.listener.IAdapterItem;

public class DeviceProItem implements IAdapterItem {

	public String listName = null;
	public String listValue = null;

	public DeviceProItem(String listName, String listValue) {
		this.listName = listName;
		this.listValue = listValue;

	}

	public String getlistName() {
		return listName;
	}

	public void setlistName(String listName) {
		this.listName = listName;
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
	public String getFileName() {
		return null;
	}

	@Override
	public boolean isFileItem() {
		return false;
	}

	public String getlistValue() {
		return listValue;
	}

	public void setlistValue(String listValue) {
		this.listValue = listValue;
	}

}
