/*
 * Previews the screen filter by filling the whole view first with the filter color and then with a
 * black dim layer, each only while its flag is on. Every setter stores its value and schedules a
 * redraw.
 */
package com.syvoria.screenfilter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class FilterPreviewView extends View {

	private int mDim, mColor;
	private boolean mDimEnabled, mColorEnabled;
	
	public FilterPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (mColorEnabled)
			canvas.drawColor(mColor);
		
		if (mDimEnabled)
			canvas.drawColor(mDim);
	}
	
	public void setFilterDim(char dim) {
		// Only the low 8 bits of dim survive the shift into the alpha byte, so 0x80 gives
		// 0x80000000, half-opaque black.
		mDim = dim << 24;
		myPostInvalidate();
	}
	
	public void setFilterColor(int color) {
		mColor = color;
		myPostInvalidate();
	}
	
	public void setDimEnabled(boolean enabled) {
		mDimEnabled = enabled;
		myPostInvalidate();
	}
	
	public void setColorEnabled(boolean enabled) {
		mColorEnabled = enabled;
		myPostInvalidate();
	}

	@SuppressLint("NewApi")
	private void myPostInvalidate() { // call the best postInvalidate depending on the version
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			postInvalidateOnAnimation();
		}
		else {
			postInvalidate();
		}
	}
}
