/*
 * Draws a filled circle, a ring stroke just outside it whose sweep follows the progress clockwise
 * from the top, and centred text showing either the percentage or a label. Sizes and colours come
 * from XML attributes, with 40 dp radius and 8 dp stroke by default. The setters store their state
 * and call postInvalidate, so worker threads can call them.
 */
package com.melsalio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melsalio.R;

/**
 * Ring progress: a filled circle with an arc around it that grows with the progress (0-100),
 * and in the middle either the percentage or a label.
 */
public class TasksCompletedView extends View {

	private float mRadius;
	private float mStrokeWidth;
	private Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private volatile int mProgress = 0;
	private boolean mLoadFile = true;
	private String mLabel = "";

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TasksCompletedView, 0, 0);
		mRadius = a.getDimension(R.styleable.TasksCompletedView_radius, 40 * dp);
		mStrokeWidth = a.getDimension(
				R.styleable.TasksCompletedView_strokeWidth, 8 * dp);
		mCirclePaint.setColor(a.getColor(
				R.styleable.TasksCompletedView_circleColor, 0xFFFFFFFF));
		mRingPaint.setColor(a.getColor(
				R.styleable.TasksCompletedView_ringColor, 0xFF3399FF));
		a.recycle();
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);
		mTextPaint.setColor(mRingPaint.getColor());
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// The text uses the ring colour, and its size is half the radius.
		mTextPaint.setTextSize(mRadius / 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view wants the circle plus one stroke on each side: a 40 px radius with an 8 px
		// stroke gives 96 px, which resolveSize may cut to the parent's limit or replace with an
		// exact size.
		int size = (int) (2 * (mRadius + mStrokeWidth));
		setMeasuredDimension(resolveSize(size, widthMeasureSpec),
				resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, mRadius, mCirclePaint);
		// The stroke is centred on r, so its inner edge meets the circle and its outer edge ends
		// at radius plus stroke, inside the measured size.
		float r = mRadius + mStrokeWidth / 2;
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		// The arc starts at -90 degrees, straight up, and sweeps progress times 3.6 degrees; 25
		// gives 90 degrees, a quarter ring.
		canvas.drawArc(mOval, -90, mProgress * 360f / 100, false, mRingPaint);
		String text = mLoadFile ? mProgress + "%" : mLabel;
		// Ascent is negative, so moving the baseline by minus half of ascent plus descent centres
		// the glyphs vertically on cy.
		canvas.drawText(text, cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2,
				mTextPaint);
	}

	/** Called from worker threads too. */
	public void setProgress(int progress) {
		// mProgress is volatile, so a worker's write is seen by onDraw on the UI thread.
		mProgress = progress;
		postInvalidate();
	}

	/** loadFile true shows the percentage, false shows label. */
	public void setTasksLoadFile(boolean loadFile, String label) {
		mLoadFile = loadFile;
		mLabel = label;
		postInvalidate();
	}
}
