/*
 * Orders adapter items by file name with String.compareTo, so "B" sorts before "a"; every item
 * must be a FileItem, or the cast throws.
 */
package com.melsalio.utils;

import com.melsalio.data.FileItem;
import com.melsalio.listener.IAdapterItem;

import java.util.Comparator;

public class FileComparatorByName implements Comparator<IAdapterItem> {
	@Override
	public int compare(IAdapterItem object1,IAdapterItem object2) {
		FileItem file1 = (FileItem) object1;
		FileItem file2 = (FileItem) object2;

		return file1.getFileName().compareTo(file2.getFileName());
	}

	@Override
	public boolean equals(Object object) {
		return true;
	}
}
