/*
 * Orders adapter items newest first by comparing the second item's time with the first's; items
 * must be FileItem instances, or the cast throws.
 */
package com.melsalio.utils;

import com.melsalio.data.FileItem;
import com.melsalio.listener.IAdapterItem;

import java.util.Comparator;

public class FileComparatorByTime implements Comparator<IAdapterItem> {
	@Override
	public int compare(IAdapterItem object1,IAdapterItem object2) {
		FileItem file1 = (FileItem) object1;
		FileItem file2 = (FileItem) object2;
		return Long.compare(file2.getTime(), file1.getTime());
	}

	@Override
	public boolean equals(Object object) {
		return true;
	}
}
