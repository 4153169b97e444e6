/*
 * Backs an Android list view with an in-memory list of IAdapterItem objects, while row views come
 * from the IAdapterList callback given at construction. Items are added, removed, copied from
 * another adapter or sorted in place by name or time. No mutator here calls notifyDataSetChanged,
 * so callers must call it afterwards for the view to redraw.
 */
package com.melsalio.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melsalio.listener.IAdapterItem;
import com.melsalio.listener.IAdapterList;
import com.melsalio.utils.FileComparatorByName;
import com.melsalio.utils.FileComparatorByTime;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterList extends BaseAdapter {
	
	public ArrayList<IAdapterItem> mDatas = null;
	public IAdapterList mAdapterLiseren = null;
	/**
	 * Gets clamped to at least 1 because Android requires a view-type count of one or more.
	 */
	public int mViewTypes = 1;
	
	public AdapterList(IAdapterList listeren, int vts){
		mDatas = new ArrayList<IAdapterItem>();
		mAdapterLiseren = listeren;
		mViewTypes = vts;
		if(mViewTypes < 1)
			mViewTypes = 1;
	}
	
	/**
	 * Only item references are copied, so both adapters then share the same objects. Passing this
	 * adapter itself empties it, because the clear runs before the copy.
	 */
	public void setAdapterDatas(AdapterList apt){
		
		this.removeAll();
		this.mDatas.addAll(apt.mDatas);
	}
	
	/**
	 * Exceptions thrown while sorting are caught and printed rather than passed to the caller.
	 */
	public void sortByName(){
	
		try {
			if(this.getCount() >= 1)
				Collections.sort(this.mDatas, new FileComparatorByName());	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sortByTime(){
		
		try {
			if(this.getCount() >= 1)
				Collections.sort(this.mDatas, new FileComparatorByTime());	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public int getCount() {
		return this.mDatas.size();
	}

	/**
	 * Only a negative position or an empty list gives null. A position at or past the size still
	 * throws IndexOutOfBoundsException.
	 */
	public IAdapterItem getItem(int position) {
		if(this.getCount() >= 1 && position >= 0)
			return this.mDatas.get(position);
		return null;
	}
	
	/**
	 * Falls back to 0 under the same conditions that make getItem return null.
	 */
	public long getItemId(int position) {
		if(position >= 0 && this.getCount() >= 1)
			return this.mDatas.get(position).getItemId();
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {	
		return mAdapterLiseren.onItemChanged(position, convertView, parent);		
	}
	
	public void delYunList(){
		
	};
	
	public void addItemFileList(IAdapterItem dirLsItem) {
		
		this.mDatas.add(dirLsItem);
		
	}
	
	public void addItem(IAdapterItem aii){
		this.mDatas.add(aii);
	}
	
	public void addItem(int nIndex,IAdapterItem aii){
		this.mDatas.add(nIndex, aii);
	}
	
	public void removeAll(){
		this.mDatas.clear();
	}
	
	/**
	 * Indices past the end are ignored, but a negative index still reaches remove and throws.
	 */
	public void removeItem(int nIndex){
		if(nIndex > this.getCount() -1)
			return;
		if(this.getCount() >= 1)
			this.mDatas.remove(nIndex);
	}
	
	/**
	 * Each item's type must lie from 0 to mViewTypes minus 1 for the list view's row recycling to
	 * work.
	 */
	public int getItemViewType(int position){
		return this.mDatas.get(position).getItemViewType();
	}
	
	public int getViewTypeCount(){
		return this.mViewTypes;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
