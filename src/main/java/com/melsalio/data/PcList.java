package com.melsalio.data;

import com.melsalio.listener.IAdapterItem;

/**
 * A name/connection code pair. The constructor does not set pcBack, so it stays null until assigned
 * directly. The IAdapterItem methods return fixed defaults.
 */
public class PcList implements IAdapterItem {

	public String pcName = null;
	public String pcCode = null;
	public String pcBack = null;

	public PcList(String pcName, String pcCode) {
		this.pcName = pcName;
		this.pcCode = pcCode;

	}

	public String getPCName() {
		return pcName;
	}

	public void setPCName(String pcName) {
		this.pcName = pcName;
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

	public String getPCCode() {
		return pcCode;
	}

	public void setPCCode(String pcCode) {
		this.pcCode = pcCode;
	}

}
