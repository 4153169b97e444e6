/*
 * Shows each FileItem as an icon plus a file name in the file_explorer_item layout. The adapter
 * holds the caller's list itself, so the caller edits that list and calls notifyDataSetChanged to
 * refresh. Item ids are simply positions.
 */
package com.melsalio.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsalio.R;
import com.melsalio.data.FileItem;

import java.util.List;

/**
 * Explorer rows over the caller's list: icon (folder or file) and name.
 */
public class FileAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<FileItem> mFiles;

	public FileAdapter(Context context, List<FileItem> files) {
		mInflater = LayoutInflater.from(context);
		mFiles = files;
	}

	public int getCount() {
		return mFiles.size();
	}

	public Object getItem(int position) {
		return mFiles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated against the parent with attachToRoot false, and only when no recycled
		// row is offered; the icon and the name are set on every call.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.file_explorer_item, parent,
					false);
		FileItem item = mFiles.get(position);
		((ImageView) convertView.findViewById(R.id.file_icon))
				.setImageResource(item.getIconResourceId());
		((TextView) convertView.findViewById(R.id.file_name)).setText(item
				.getFileName());
		return convertView;
	}
}
