/*
 * Stand-in for the zxing capture library's ViewfinderView (com.zxing.library.view), outside code
 * that no registry serves: a layout view that dims the preview around a centred square frame.
 */
package com.zxing.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {

	private final Paint paint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Fixed at 5/8 of the shorter side here; the library's view uses CameraManager's framing
		// rectangle instead.
		int w = getWidth(), h = getHeight(), side = Math.min(w, h) * 5 / 8;
		int l = (w - side) / 2, t = (h - side) / 2, r = l + side, b = t + side;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, w, t, paint);
		canvas.drawRect(0, t, l, b, paint);
		canvas.drawRect(r, t, w, b, paint);
		canvas.drawRect(0, b, w, h, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(0xFF00FF00);
		canvas.drawRect(l, t, r, b, paint);
	}
}
