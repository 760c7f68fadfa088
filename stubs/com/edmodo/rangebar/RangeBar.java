package com.edmodo.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the RangeBar library, which no registry serves: a bar of tickCount ticks with a
 * left and a right thumb. A touch drags the nearer thumb to the nearest tick, and every change of
 * the indices is reported to the listener.
 */
public class RangeBar extends View {

	public interface OnRangeBarChangeListener {
		public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
	}

	private static final int BAR_COLOR = 0xFFBDBDBD;
	private static final int THUMB_COLOR = 0xFF1565C0;

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private int mTickCount = 2;
	private int mLeftIndex;
	private int mRightIndex = 1;
	private boolean mDraggingLeft;
	private OnRangeBarChangeListener mListener;

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 12 * context.getResources().getDisplayMetrics().density;
		mBarPaint.setColor(BAR_COLOR);
		mBarPaint.setStrokeWidth(mRadius / 3);
		mThumbPaint.setColor(THUMB_COLOR);
		mThumbPaint.setStrokeWidth(mRadius / 2);
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		mListener = listener;
	}

	public void setTickCount(int tickCount) {
		// This stub raises a tick count below 2 to 2 and then moves both thumbs to the ends. The
		// RangeBar library throws IllegalArgumentException for a tick count below 2.
		mTickCount = Math.max(2, tickCount);
		setThumbIndices(0, mTickCount - 1);
	}

	public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
		int left = Math.max(0, Math.min(leftThumbIndex, mTickCount - 1));
		int right = Math.max(left, Math.min(rightThumbIndex, mTickCount - 1));
		if (left != mLeftIndex || right != mRightIndex) {
			mLeftIndex = left;
			mRightIndex = right;
			if (mListener != null)
				mListener.onIndexChangeListener(this, left, right);
			invalidate();
		}
	}

	public int getLeftIndex() {
		return mLeftIndex;
	}

	public int getRightIndex() {
		return mRightIndex;
	}

	private float indexToX(int index) {
		return mRadius + (getWidth() - 2 * mRadius) * index / (mTickCount - 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float span = getWidth() - 2 * mRadius;
		if (span <= 0)
			return false;
		int index = Math.round((event.getX() - mRadius) / span * (mTickCount - 1));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDraggingLeft = Math.abs(event.getX() - indexToX(mLeftIndex)) < Math.abs(event.getX() - indexToX(mRightIndex))
					|| (mLeftIndex == mRightIndex && index < mLeftIndex);
			// The pressed point moves the thumb too
		case MotionEvent.ACTION_MOVE:
			if (mDraggingLeft)
				setThumbIndices(Math.min(index, mRightIndex), mRightIndex);
			else
				setThumbIndices(mLeftIndex, Math.max(index, mLeftIndex));
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		canvas.drawLine(mRadius, y, getWidth() - mRadius, y, mBarPaint);
		canvas.drawLine(indexToX(mLeftIndex), y, indexToX(mRightIndex), y, mThumbPaint);
		canvas.drawCircle(indexToX(mLeftIndex), y, mRadius, mThumbPaint);
		canvas.drawCircle(indexToX(mRightIndex), y, mRadius, mThumbPaint);
	}
}
