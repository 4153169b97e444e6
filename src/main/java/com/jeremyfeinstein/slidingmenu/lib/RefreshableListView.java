/*
 * Adds a pull-to-refresh header to a ListView. The header is measured once, added as a
 * non-selectable first row and hidden by a negative top padding equal to its height. onTouchEvent
 * tracks a drag that begins while the first row is visible and turns half the finger's travel into
 * header padding; the arrow flips once the pull exceeds the header height, and lifting there shows
 * progress and calls the listener. Pulls are ignored until SetIsRefreshing(false) or
 * completeRefreshing hides the header again.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsalio.R;

/**
 * ListView with a pull-down header row: pulling the list down from its top past the header's
 * height and letting go calls the listener, unless a refresh is already running.
 */
public class RefreshableListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh(RefreshableListView listView);
	}

	private View mHeader;
	private View mArrow;
	private View mProgress;
	private TextView mText;
	private int mHeaderHeight;
	/**
	 * Y where the tracked pull started, or -1 when no pull is being tracked.
	 */
	private float mDownY = -1;
	private boolean mPast = false;
	private boolean mIsRefreshing = false;
	private OnRefreshListener mListener = null;

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = LayoutInflater.from(context).inflate(R.layout.messagelist_head,
				this, false);
		mArrow = mHeader.findViewById(R.id.refreshable_list_arrow);
		mProgress = mHeader.findViewById(R.id.refreshable_list_progress);
		mText = (TextView) mHeader.findViewById(R.id.refreshable_list_text);
		// The header is not laid out yet, so it is measured with unspecified specs to learn the
		// height it wants.
		mHeader.measure(0, 0);
		mHeaderHeight = mHeader.getMeasuredHeight();
		addHeaderView(mHeader, null, false);
		completeRefreshing();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Sets the refresh state; while it is true a pull does nothing. */
	public void SetIsRefreshing(boolean refreshing) {
		if (refreshing)
			mIsRefreshing = true;
		else
			completeRefreshing();
	}

	/** Ends the refresh and hides the header. */
	public void completeRefreshing() {
		mIsRefreshing = false;
		mProgress.setVisibility(View.GONE);
		mArrow.setVisibility(View.VISIBLE);
		setPast(false);
		// A negative top padding equal to the header height pushes the whole header out of view.
		setHeaderTop(-mHeaderHeight);
	}

	private void setHeaderTop(int top) {
		mHeader.setPadding(0, top, 0, 0);
	}

	private void setPast(boolean past) {
		mPast = past;
		mArrow.setRotation(past ? 180 : 0);
		mText.setText(past ? R.string.id_refresh_rel : R.string.id_refresh_down);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean atTop = getFirstVisiblePosition() == 0;
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A drag that starts with the list scrolled down is not tracked here; ACTION_MOVE
			// picks up its start once the first row comes back into view.
			mDownY = atTop ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsRefreshing)
				break;
			if (mDownY < 0) {
				if (atTop)
					mDownY = ev.getY();
				break;
			}
			// Half the travel becomes the pull. A 300 px drag gives 150, so with a 100 px header
			// the padding is 50 and the arrow flips; an upward drag gives a negative pull, clamped
			// to 0 so the header stays hidden.
			int pull = (int) (ev.getY() - mDownY) / 2;
			setHeaderTop(Math.max(pull, 0) - mHeaderHeight);
			if ((pull > mHeaderHeight) != mPast)
				setPast(!mPast);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			if (mIsRefreshing)
				break;
			// Only a real lift past the threshold with a listener set starts a refresh; a cancel
			// or a short pull snaps the header back.
			if (mPast && mListener != null && action == MotionEvent.ACTION_UP) {
				mIsRefreshing = true;
				mArrow.setVisibility(View.GONE);
				mProgress.setVisibility(View.VISIBLE);
				mText.setText(R.string.id_refresh_loading);
				setHeaderTop(0);
				mListener.onRefresh(this);
			} else {
				completeRefreshing();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
