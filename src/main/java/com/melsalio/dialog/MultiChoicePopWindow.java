/*
 * The layer popup. The checked array is shared with the caller and holds one on/off flag per row.
 * A tap flips that flag, updates the matching layer in ActivityDrawDwg.tcList and tells the
 * viewer.
 */
package com.melsalio.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.melsalio.activitys.ActivityDrawDwg;
import com.melsalio.data.OdaLayerItem;

import java.util.ArrayList;

/**
 * The drawing's layers, checked when on; a tap turns the layer on or off.
 */
public class MultiChoicePopWindow extends ChoicePopWindow {

	private boolean[] mChecked;

	public MultiChoicePopWindow(Activity activity, View anchor,
			ArrayList<String> items, boolean[] checked) {
		super(activity, anchor, items);
		mChecked = checked;
	}

	boolean isChecked(int position) {
		return mChecked[position];
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row position must match the tcList index. The viewer gets 0 when the layer is turned on
		// and 1 when it is turned off, and the notify redraws the box.
		mChecked[position] = !mChecked[position];
		OdaLayerItem layer = ActivityDrawDwg.tcList.get(position);
		layer.setOff(!mChecked[position]);
		drawDwg().setLayerCheck(layer.getId(), mChecked[position] ? 0 : 1);
		notifyDataSetChanged();
	}
}
