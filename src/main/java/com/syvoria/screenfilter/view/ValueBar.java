/*
 * Draws a slider made of a gradient bar and a round pointer with a halo, maps the pointer's pixel
 * position to a float value in 0..max, and passes each recomputed value to an optional listener.
 * onMeasure and onSizeChanged size the track as the view length minus one halo diameter, so the
 * halo fits at both ends. Touches move the pointer, updateValue turns its position into a value,
 * and updatePointerColor tints the pointer with the gradient colour at that value. Value and max
 * are kept across state save and restore through SavedState.
 */
package com.syvoria.screenfilter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ValueBar extends View 
{
	private final static int BAR_THICKNESS_DP = 4;
	private final static int POINTER_RADIUS_DP = 5;
	private final static int POINTER_HALO_RADIUS_DP = 14;
	private final static int POINTER_HALO_ALPHA = 50;
	
	private RectF mBarRect;
	private int[] mColors;
	private Paint mBarPaint;
	private Paint mPointerPaint;
	private Paint mPointerHaloPaint;
	private float mBarThickness;
	private float mPointerRadius;
	private float mPointerHaloRadius;
	/**
	 * Pointer centre along the bar axis in pixels, kept between mPointerHaloRadius and
	 * mPointerHaloRadius + mBarLength.
	 */
	private float mPointerPosition;
	/**
	 * Track length in pixels: view length along the axis minus two halo radii.
	 */
	private float mBarLength;
	/**
	 * Set on every ACTION_DOWN and cleared on ACTION_UP; ACTION_MOVE is ignored while it is false.
	 */
	private boolean mIsMovingPointer;
	private boolean mIsHorizontal;
	private float mValue;
	private float mMax;
	private OnValueChangeListener mListener;
	
	public interface OnValueChangeListener 
	{
		public void onValueChanged(ValueBar changer, float value);
	}
	
	public ValueBar(Context context) 
	{
		super(context);
		init();
	}
	
	public ValueBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}
	
	public ValueBar(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() 
	{
		float density = getContext().getResources().getDisplayMetrics().density;
		mBarThickness = BAR_THICKNESS_DP * density;
		mPointerRadius = POINTER_RADIUS_DP * density;
		mPointerHaloRadius = POINTER_HALO_RADIUS_DP * density;
		
		mIsHorizontal = true;
		// Start of the track, the position for value 0.
		mPointerPosition = mPointerHaloRadius;
		mMax = 1.0f;
		mColors = new int[] { Color.DKGRAY, Color.LTGRAY };
		mBarRect = new RectF();
		
		mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBarPaint.setShader(null);
		
		mPointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPointerHaloPaint.setColor(Color.GRAY);
		mPointerHaloPaint.setAlpha(POINTER_HALO_ALPHA);
		
		mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPointerPaint.setColor(mColors[0]);
	}
	
	@Override
	public Parcelable onSaveInstanceState() 
	{
	    Parcelable superState = super.onSaveInstanceState();
	    SavedState ss = new SavedState(superState);
	    ss.progress = mValue;
	    ss.max = mMax;
	    return ss;
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// Max is restored before the value because setValue clamps against mMax.
		mMax = ss.max;
		setValue(ss.progress);
	}

	static class SavedState extends BaseSavedState 
	{
		float progress;
		float max;
		
		SavedState(Parcelable superState) {
			super(superState);
		}
		
		/**
		 * Reads the floats in the same order writeToParcel writes them: progress, then max.
		 */
		private SavedState(Parcel in) {
			super(in);
			progress = in.readFloat();
			max = in.readFloat();
		}
		
		@Override
		public void writeToParcel(Parcel out, int flags) 
		{
			super.writeToParcel(out, flags);
			out.writeFloat(progress);
			out.writeFloat(max);
		}
		
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}
			
			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		int measureSpec = mIsHorizontal ? widthMeasureSpec : heightMeasureSpec;
		float barLength;

        float pointerHaloDiameter = mPointerHaloRadius * 2f;
		switch(MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.AT_MOST:
			// Only EXACTLY gives a non-zero track: here the length is at most one halo diameter,
			// e.g. 56 px at radius 28 px, so mBarLength becomes 0, as it does in the UNSPECIFIED
			// branch.
			barLength = Math.min(pointerHaloDiameter, MeasureSpec.getSize(measureSpec));
			break;
		case MeasureSpec.EXACTLY:
			barLength = MeasureSpec.getSize(measureSpec);
			break;
		default:
			barLength = pointerHaloDiameter;
			break;
		}
		// E.g. EXACTLY 300 px with a 56 px halo diameter leaves a 244 px track; the cross-axis
		// size is always the halo diameter.
		mBarLength = barLength - pointerHaloDiameter;
        if(mIsHorizontal) {
			setMeasuredDimension((int) (mBarLength + pointerHaloDiameter), (int) pointerHaloDiameter);
		} else {
			setMeasuredDimension((int) pointerHaloDiameter, (int) (mBarLength + pointerHaloDiameter));
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);

        float halfBarThickness = mBarThickness / 2f;
		if(mIsHorizontal) {
			// Recomputed from the size actually assigned, replacing the value set in onMeasure.
			mBarLength = w - mPointerHaloRadius * 2f;
			mBarRect.set(mPointerHaloRadius, mPointerHaloRadius - halfBarThickness, mBarLength + mPointerHaloRadius, mPointerHaloRadius + halfBarThickness);
		} else {
			mBarLength = h - mPointerHaloRadius * 2f;
			mBarRect.set(mPointerHaloRadius - halfBarThickness, mPointerHaloRadius, mPointerHaloRadius + halfBarThickness, mBarLength + mPointerHaloRadius);
		}
		// Places the pointer for the current value, e.g. value 0.5 of max 1 on a 244 px track
		// gives 122 + 28 = 150 px.
		mPointerPosition = mBarLength * mValue / mMax + mPointerHaloRadius;
		// Rebuilt because the gradient's end points depend on the new track length.
		setColorGradient(mColors);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		canvas.drawRect(mBarRect, mBarPaint);

        float cX, cY;

		if(mIsHorizontal) {
			cX = mPointerPosition;
			cY = mPointerHaloRadius;
		} else {
			cX = mPointerHaloRadius;
			cY = mPointerPosition;
		}
		canvas.drawCircle(cX, cY, mPointerHaloRadius, mPointerHaloPaint);
		canvas.drawCircle(cX, cY, mPointerRadius, mPointerPaint);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		int position = Math.round(mIsHorizontal ? event.getX() : event.getY());
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsMovingPointer = true;
			// A press outside the track leaves the pointer where it is but still starts tracking,
			// and later moves are clamped to the track ends.
			if(position >= mPointerHaloRadius && position <= mPointerHaloRadius + mBarLength) {
				mPointerPosition = position;
				updateValue();
				updatePointerColor();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(mIsMovingPointer) {
				if(position > mPointerHaloRadius + mBarLength) {
					mPointerPosition = mPointerHaloRadius + mBarLength;
				} else if(position < mPointerHaloRadius) {
					mPointerPosition = mPointerHaloRadius;
				} else {
					mPointerPosition = position;
				}
				updateValue();
				updatePointerColor();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			mIsMovingPointer = false;
			break;
		}
		return true;
	}
	
	public void setColorGradient(int... colors) 
	{
		float x0, y0, x1, y1;
		if(mIsHorizontal) {
			x0 = mPointerHaloRadius;
			y0 = 0f;
			x1 = mPointerHaloRadius + mBarLength;
			y1 = 0f;
		} else {
			x0 = 0f;
			y0 = mPointerHaloRadius;
			x1 = 0f;
			y1 = mPointerHaloRadius + mBarLength;
		}
		// A null positions array spreads the colours evenly along the track, and CLAMP repeats the
		// end colours beyond it.
		Shader shader = new LinearGradient(x0, y0, x1, y1, colors, null, Shader.TileMode.CLAMP);
		mBarPaint.setShader(shader);
		// updatePointerColor reads mColors[0], so at least one colour must be given.
		mColors = colors;
		updatePointerColor();
		invalidate();
	}
	
	public void setMax(float max) 
	{
		// The pointer stays put and the value is recomputed from it, with the listener notified,
		// e.g. a pointer halfway along goes from 0.5 to 127.5 when max changes from 1 to 255.
		mMax = max;
		updateValue();
	}
	
	public float getMax() 
	{
		return mMax;
	}
	
	public void setValue(float progress) 
	{
		// Clamps to 0..mMax and moves the pointer without notifying the listener, unlike touch
		// input.
		if(progress < 0f) {
			mValue = 0f;
		} else if(progress > mMax) {
			mValue = mMax;
		} else {
			mValue = progress;
		}
		mPointerPosition = mBarLength * mValue / mMax + mPointerHaloRadius;
		updatePointerColor();
		invalidate();
	}
	
	public float getValue() 
	{
		return mValue;
	}
	
	public void setOnValueChangedListener(OnValueChangeListener listener) 
	{
		mListener = listener;
	}
	
	private void updateValue() 
	{
		float pos = mPointerPosition - mPointerHaloRadius;
		if(pos > mBarLength) {
			mValue = mMax;
		} else if(pos < 0f || mBarLength == 0) {
			mValue = 0f;
		} else {
			mValue = mMax * pos / mBarLength;
		}
		if(mListener != null) {
			mListener.onValueChanged(this, mValue);
		}
	}
	
	private void updatePointerColor() 
	{
		float percent = mValue / mMax;
        int c0, c1, c;
		char a, a0, a1;
		char r, r0, r1;
		char g, g0, g1;
		char b, b0, b1;
		if(percent <= 0f) {
			c = mColors[0];
		} else if(percent >= 1f) {
			c = mColors[mColors.length - 1];
		} else {
			// Example with three colours: interval 0.5, percent 0.7 loses one interval to leave
			// 0.2 with i = 1, then 0.2 / 0.5 = 0.4 blends 40 % of the way from colours[1] to
			// colours[2].
			float interval = 1f / (mColors.length - 1f);
			int i = 0;
			// Strict comparison keeps exactly 0.5 in segment 0 with a local fraction of 1, which
			// gives colours[1].
			while(percent > interval) {
				percent -= interval;
				i++;
			}
			c0 = mColors[i];
			if(i + 1 < mColors.length) {
				c1 = mColors[i + 1];
				a0 = (char)((c0 >> 24) & 0xff);
				r0 = (char)((c0 >> 16) & 0xff);
				g0 = (char)((c0 >> 8) & 0xff);
				b0 = (char)(c0 & 0xff);
			
				a1 = (char)((c1 >> 24) & 0xff);
				r1 = (char)((c1 >> 16) & 0xff);
				g1 = (char)((c1 >> 8) & 0xff);
				b1 = (char)(c1 & 0xff);
			
				percent /= interval;
			
				a = interpolate(percent, a0, a1);
				r = interpolate(percent, r0, r1);
				g = interpolate(percent, g0, g1);
				b = interpolate(percent, b0, b1);
				c = (a << 24) | (r << 16) | (g << 8) | b;
			} else {
				c = c0;
			}
		}
		mPointerPaint.setColor(c);
		// The halo gets the pointer's RGB at the fixed halo alpha, applied over its gray paint
		// with LIGHTEN.
		c = (POINTER_HALO_ALPHA << 24) | (c & 0xFFFFFF);
		mPointerHaloPaint.setColorFilter(new PorterDuffColorFilter(c, PorterDuff.Mode.LIGHTEN));
	}
	
	private static char interpolate(float percent, int c0, int c1) 
	{
		// The cast truncates toward zero, e.g. 0 to 255 at 0.4 gives 102, and the clamp keeps the
		// channel within 0..255.
		int c = c0 + (int) ((c1 - c0) * percent);
		if(c > 255) {
			c = 255;
		} else if(c < 0) {
			c = 0;
		}
		return (char) c;
	}
}
