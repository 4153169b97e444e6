/*
 * The layout popup. Only the row at mSelect is checked, and -1 means none is.
 */
package com.melsalio.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.melsalio.activitys.ActivityDrawDwg;

import java.util.ArrayList;

/**
 * The drawing's layouts; a pick switches the viewer to that layout.
 */
public class SingleChoicePopWindow extends ChoicePopWindow {

	private int mSelect = -1;

	public SingleChoicePopWindow(Activity activity, View anchor,
			ArrayList<String> items) {
		super(activity, anchor, items);
	}

	public void setSelectItem(int position) {
		mSelect = position;
		notifyDataSetChanged();
	}

	boolean isChecked(int position) {
		return position == mSelect;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Picking the current layout just closes the popup. A new pick records the index in
		// ActivityDrawDwg.mSingleChoiceID and switches the viewer by layout name, then closes.
		if (position != mSelect) {
			setSelectItem(position);
			ActivityDrawDwg.mSingleChoiceID = position;
			drawDwg().setLayout(mItems.get(position));
		}
		dismiss();
	}
}
