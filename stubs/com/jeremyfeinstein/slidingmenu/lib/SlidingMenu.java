/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), an outside side-menu library
 * that no registry serves; only the members ActivityFileList calls. attachToActivity moves the
 * activity's content view into this layout, above the menu layout set by setMenu; showMenu shifts
 * the content aside by the menu width and shows the menu, showContent shifts it back. A horizontal
 * fling anywhere (TOUCHMODE_FULLSCREEN) or a tap on the shifted content does the same. Views of
 * the menu are found through the inherited findViewById.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout behind;
	private View above = null;
	private boolean showing = false;
	private int touchMode = 0;
	private Drawable shadow = null;
	private int shadowWidth = 0;
	private float fadeDegree = 0.33f;
	private final GestureDetector detector;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Outside full-screen mode a fling here acts only on an open menu, whereas the
				// library's margin mode also opens the menu by a drag from the content's edge.
				if (touchMode != TOUCHMODE_FULLSCREEN && !showing || Math.abs(vx) < Math.abs(vy))
					return false;
				if (vx > 0)
					showMenu();
				else
					showContent();
				return true;
			}
		});
	}

	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setBehindWidthRes(int resId) {
		setBehindWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setBehindWidth(int width) {
		behind.getLayoutParams().width = width;
		behind.requestLayout();
		if (showing)
			above.setTranslationX(width);
	}

	/** The width of the content left in view when the menu shows; the menu takes the rest. */
	public void setBehindOffset(int offset) {
		setBehindWidth(getResources().getDisplayMetrics().widthPixels - offset);
	}

	/**
	 * How much the menu darkens while it is partly out. This stand-in has no slide animation, so
	 * the menu is never partly out and the value is only kept.
	 */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/**
	 * slideStyle is ignored here and the content view is always moved, as the library does for
	 * SLIDING_CONTENT; the library also accepts SLIDING_WINDOW, which slides the whole window, and
	 * rejects other values.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		above = content.getChildAt(0);
		content.removeView(above);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, behind);
	}

	/**
	 * The content jumps aside at once here, whereas the library's showMenu slides it over with an
	 * animation.
	 */
	public void showMenu() {
		showing = true;
		behind.setVisibility(View.VISIBLE);
		if (above != null)
			above.setTranslationX(behind.getLayoutParams().width);
		invalidate();
	}

	public void showContent() {
		showing = false;
		behind.setVisibility(View.INVISIBLE);
		if (above != null)
			above.setTranslationX(0);
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the menu shows, a touch on the shifted content closes the menu.
		if (showing && ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& ev.getX() >= behind.getLayoutParams().width) {
			showContent();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (showing && shadow != null && above != null) {
			int left = (int) above.getTranslationX();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}
}
