/*
 * A horizontal, vertically centred strip of views that starts hidden, swallows every touch so
 * nothing reaches what lies beneath it, and accepts settings pushed through changeSettings, which
 * only sets its background colour or clears it to transparent.
 */
package com.syvoria.screenfilter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.syvoria.screenfilter.Common;

@SuppressLint("ClickableViewAccessibility")
public class ToolboxView extends LinearLayout implements IToolboxSlave 
{
	public ToolboxView(Context uiContext) 
	{
		super(uiContext);
		float density = uiContext.getResources().getDisplayMetrics().density;
		// Three density-independent pixels of side padding, truncated to whole pixels, e.g. 9 px
		// at density 3.0.
		int pad = (int) (3.0f * density);
		setPadding(pad, 0, pad, 0);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// hides the layout until ready
		setVisibility(View.GONE);
	}

	@Override
	public void changeSettings(int state, int background, int color) 
	{
		// bit 0x80 turns the toolbox background on
		boolean hasBG = (state & Common.FLAG_FILTER_TOOLBOX_BG) != 0;
		setBackgroundColor(hasBG ? background : Color.TRANSPARENT);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// consume all touch events
		return true;
	}
	
	@Override
	public boolean performClick() 
	{
		return true;
	}
}
