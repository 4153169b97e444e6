/*
 * Builds a horizontal row of clickable text items and keeps one highlighted with s_menu_bg.
 * Construct it with an activity and a RadioButton, then call getSlideMenuLinerLayout. Both
 * setSelectItemMenu and the click handler act only on items built that way. A click highlights the
 * tapped item and clears the others. It then stores a selection key in
 * ActivityFileList.selectedITtem and broadcasts a type code from 1020 to 1023 for the matching
 * menusStr entry.
 */
package com.melsalio.data;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melsalio.R;
import com.melsalio.activitys.ActivityFileList;

import java.util.ArrayList;

public class SlideMenuLayout {

	private Activity activity = null;

	private ArrayList<TextView> menuList = null;

	private RadioButton checkButton = null;

	private TextView textView = null;

	/**
	 * When true, every click is ignored. It holds the inverse of the flag passed to
	 * setClickStatusLis.
	 */
	private boolean brClickStatus = false;

	public SlideMenuLayout(Activity _activity, RadioButton _rb) {
		super();
		this.activity = _activity;
		this.menuList = new ArrayList<TextView>();
		this.checkButton = _rb;
	}

	public View getSlideMenuLinerLayout(String[] _menuTextViews, int _width) {
		LinearLayout menuLinerLayout = new LinearLayout(activity);
		menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams menuLinerLayoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		menuLinerLayoutParames.gravity = Gravity.CENTER_HORIZONTAL;
		for (int i = 0; i < _menuTextViews.length; i++) {
			TextView tvMenu = new TextView(activity);
			// Each item is tagged with its own text, and the click handler matches that tag
			// against menusStr.
			tvMenu.setTag(_menuTextViews[i]);
			// Width is a quarter of _width and height is a fixed 30; for example, _width 480 gives
			// 120 by 30.
			tvMenu.setLayoutParams(new ViewGroup.LayoutParams(
					(_width / 4), 30));
			tvMenu.setPadding(30, 14, 30, 10);
			tvMenu.setText(_menuTextViews[i]);
			tvMenu.setTextColor(Color.BLACK);
			tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
			tvMenu.setOnClickListener(SlideMenuOnClickListener);

			// ActivityFileList.count is a shared static counter. Only the item built as it moves
			// from 0 to 1 starts highlighted, so later builds start with none highlighted.
			ActivityFileList.count++;
			if (ActivityFileList.count == 1) {
				tvMenu.setBackgroundResource(R.drawable.s_menu_bg);
			}
			menuLinerLayout.addView(tvMenu, menuLinerLayoutParames);
			menuList.add(tvMenu);
		}
		return menuLinerLayout;
	}

	/**
	 * Passing false blocks clicks and passing true allows them.
	 */
	public void setClickStatusLis(boolean bClickStatus) {
		this.brClickStatus = (!bClickStatus);
	}

	/**
	 * Highlights every item whose text equals the text at position and clears the rest. A position
	 * of 3 or more clears all items.
	 */
	public void setSelectItemMenu(int position) {
		for (int i = 0; i < menuList.size(); i++) {
			if (position >= 3) {
				menuList.get(i).setBackgroundDrawable(null);
			} else {
				if (!menuList.get(position).getText()
						.equals(menuList.get(i).getText())) {
					menuList.get(i).setBackgroundDrawable(null);
				} else {
					menuList.get(i).setBackgroundResource(R.drawable.s_menu_bg);
				}
			}
		}
	}

	View.OnClickListener SlideMenuOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (brClickStatus) {
				return;
			}
			String menuTag = view.getTag().toString();
			// setOnClickListener makes each built TextView clickable, so this check passes for
			// them.
			if (view.isClickable()) {
				textView = (TextView) view;
				Log.i("SlideMenu", "width\ufffd\ufffd" + textView.getWidth() + "height\ufffd\ufffd"
						+ textView.getHeight());
				// The tapped item is highlighted first, then each item whose text differs from the
				// tag is cleared.
				textView.setBackgroundResource(R.drawable.s_menu_bg);
				for (int i = 0; i < menuList.size(); i++) {
					if (!menuTag.equals(menuList.get(i).getText())) {
						menuList.get(i).setBackgroundDrawable(null);
					}
				}
				slideMenuOnChange(menuTag);
			}
		}
	};

	/**
	 * Checks the tag against menusStr[0] to [3] in order. The first three also relabel the button.
	 * The fourth sets the key and broadcasts 1023 but keeps the button text. A tag matching none
	 * sends nothing, yet the button is still checked.
	 */
	private void slideMenuOnChange(String _menuTag) {

		if (_menuTag.equals(ActivityFileList.menusStr[0])) {
			ActivityFileList.selectedITtem = "allimg";
			checkButton.setText("所有图纸");
			Intent sendIntent = new Intent(
					"com.melsalio.SQ.BROADCAST_MESSAGE");
			// The broadcast carries only the type code under the BROADCAST_TYPE extra, which is
			// how receivers tell the four menus apart.
			sendIntent
					.putExtra(
							"com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
							1020);
			activity.sendBroadcast(sendIntent);
		} else if (_menuTag.equals(ActivityFileList.menusStr[1])) {
			ActivityFileList.selectedITtem = "alldoc";
			checkButton.setText("所有文档");
			Intent sendIntent = new Intent(
					"com.melsalio.SQ.BROADCAST_MESSAGE");
			sendIntent
					.putExtra(
							"com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
							1021);
			activity.sendBroadcast(sendIntent);
		} else if (_menuTag.equals(ActivityFileList.menusStr[2])) {
			checkButton.setText("我的收藏");
			ActivityFileList.selectedITtem = "mycollect";
			Intent sendIntent = new Intent(
					"com.melsalio.SQ.BROADCAST_MESSAGE");
			sendIntent
					.putExtra(
							"com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
							1022);
			activity.sendBroadcast(sendIntent);
		} else if (_menuTag.equals(ActivityFileList.menusStr[3])) {
			ActivityFileList.selectedITtem = "lastopen";
			Intent sendIntent = new Intent(
					"com.melsalio.SQ.BROADCAST_MESSAGE");
			sendIntent
					.putExtra(
							"com.melsalio.SQ.BroadcastActivity.BROADCAST_TYPE",
							1023);
			activity.sendBroadcast(sendIntent);
		}

		checkButton.setChecked(true);

	}

}
