/*
 * Acts as both the adapter and the click listener of a ListView inside a focusable PopupWindow.
 * Each row shows one of the items with a check box whose state comes from the subclass's
 * isChecked. Subclasses handle onItemClick and call notifyDataSetChanged after changing their
 * state, so the boxes redraw. show(true) centres the popup in the anchor's window, and drawDwg
 * assumes the host is an ActivityDrawDwg.
 */
package com.melsalio.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsalio.R;
import com.melsalio.activitys.ActivityDrawDwg;

import java.util.ArrayList;

/**
 * Popup list of names with a check box per row, shown over the drawing; base of the layouts and
 * layers popups.
 */
abstract class ChoicePopWindow extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	protected Activity mActivity;
	private View mAnchor;
	protected ArrayList<String> mItems;
	private PopupWindow mPopup;

	ChoicePopWindow(Activity activity, View anchor, ArrayList<String> items) {
		mActivity = activity;
		mAnchor = anchor;
		mItems = items;
		View content = View.inflate(activity, R.layout.popwindow_listview_layout,
				null);
		ListView list = (ListView) content.findViewById(R.id.listView);
		list.setAdapter(this);
		list.setOnItemClickListener(this);
		// The width is four fifths of the display, so 1080 px gives 864. The height wraps the
		// list, and true makes the popup focusable so it takes touches and the back key.
		mPopup = new PopupWindow(content, activity.getWindowManager()
				.getDefaultDisplay().getWidth() * 4 / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The popup has a transparent background drawable; together with setOutsideTouchable, a
		// touch outside the popup dismisses it.
		mPopup.setBackgroundDrawable(new ColorDrawable(0));
		mPopup.setOutsideTouchable(true);
		mPopup.setAnimationStyle(R.style.popup_anim);
	}

	/** Whether row position is checked. */
	abstract boolean isChecked(int position);

	/**
	 * The cast is unchecked and throws ClassCastException if the popup was built for another
	 * activity.
	 */
	ActivityDrawDwg drawDwg() {
		return (ActivityDrawDwg) mActivity;
	}

	void dismiss() {
		mPopup.dismiss();
	}

	/** true shows the popup in the middle of the anchor, false hides it. */
	public void show(boolean show) {
		if (show)
			mPopup.showAtLocation(mAnchor, Gravity.CENTER, 0, 0);
		else
			mPopup.dismiss();
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled and only a missing convertView is inflated, so the text and the check
		// state are set on every call to keep reused rows correct.
		if (convertView == null)
			convertView = View.inflate(mActivity, R.layout.choice_list_item_layout,
					null);
		((TextView) convertView.findViewById(R.id.textView)).setText(mItems
				.get(position));
		((CheckBox) convertView.findViewById(R.id.checkBox))
				.setChecked(isChecked(position));
		return convertView;
	}
}
