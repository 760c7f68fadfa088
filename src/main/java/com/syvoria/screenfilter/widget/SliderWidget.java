/*
 * SeekBar that shows and sets the dim-filter transparency, mapped onto a bar that starts at zero.
 * changeMinMax sets the offset and range, and changeTransparency moves the thumb. User drags go to
 * the master live while the dim filter is on, otherwise once the drag ends. Every progress change
 * is forwarded to the widgets implementing OnValueChangingListener that were collected from the
 * master in init.
 */
package com.syvoria.screenfilter.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.util.Util;
import com.syvoria.screenfilter.view.IToolboxMaster;

import java.util.LinkedList;
import java.util.List;

public class SliderWidget extends SeekBar implements SeekBar.OnSeekBarChangeListener, IWidget {

	public final static String NAME = "SLI";
	public final static String DEFAULT_CONF = NAME+",-1";

	private IToolboxMaster mMaster;
	private char mMin;
	private boolean mIsEnabled;

	private IWidget.OnValueChangingListener[] mListeners;

	public SliderWidget(Context context) {
		super(context);
	}

	@Override
	public void init(IToolboxMaster master, int[] args, Resources resources) {
		mMaster = master;

		// Only widgets the master already holds at this point receive progress changes later.
		IWidget[] comps = mMaster.getWidgets();
		List<IWidget.OnValueChangingListener> list = new LinkedList<>();
		for (IWidget comp : comps) {
			if (comp instanceof IWidget.OnValueChangingListener)
				list.add((IWidget.OnValueChangingListener) comp);
		}
		mListeners = list.toArray(new IWidget.OnValueChangingListener[0]);

		float density = resources.getDisplayMetrics().density;
		LinearLayout.LayoutParams slideParams;
		// Width 0 with weight 1 lets the bar fill the space left in the row; these params replace
		// any set by Widgets.instanciate.
		slideParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		slideParams.leftMargin = (int) (6 * density);
		slideParams.rightMargin = (int) (6 * density);
		this.setLayoutParams(slideParams);

		this.setOnSeekBarChangeListener(this);
	}

	@Override
	public void deinit() {
		mMaster = null;
		if (mListeners != null) {
			for (int i = 0; i < mListeners.length; i++)
				mListeners[i] = null;
		}
		this.setOnSeekBarChangeListener(null);
	}

	/**
	 * Nothing is configurable; null, not an empty array, is returned, so callers must check for
	 * it.
	 */
	@Override
	public WidgetSetting[] getSettingsDefinition() {
		return null;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Converts bar position back to transparency: with min 20, progress 50 gives 70. Only the
		// low byte is sent, so 300 would arrive as 44.
		progress += mMin;
		if (mIsEnabled && fromUser)
			mMaster.changeTransparency((char) (progress & 0xFF), true);
		// Runs for programmatic changes too, so listeners follow values set through
		// changeTransparency.
		for (int i = 0; i < mListeners.length; i++)
			mListeners[i].onTransparencyChanging(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// With the dim filter off, the value is sent once on release instead of on every move.
		if (!mIsEnabled)
			mMaster.changeTransparency((char) ((seekBar.getProgress() + mMin) & 0xFF), true);
	}

	@Override
	public void switchDimFilter(boolean filter) {
		mIsEnabled = filter;
	}

	@Override
	public void changeTransparency(char transparency) {
		// Inverse of the offset in onProgressChanged: 70 with min 20 puts the thumb at 50.
		this.setProgress(transparency - mMin);
	}

	@Override
	public void switchColorFilter(boolean filter) {}

	@Override
	public void changeColor(int color) {}

	@Override
	public void changeMinMax(char min, char max) {
		mMin = min;
		// The bar range is zero-based, e.g. min 20 and max 200 give a max of 180.
		this.setMax(max - min);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void changeSettings(int flags, int bgColor, int tintColor) {
		Drawable background = this.getBackground();
		Drawable progress = this.getProgressDrawable();
		Drawable thumb = null;
		// getThumb exists only from API 16, so older devices tint just the background and progress
		// drawables.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			thumb = this.getThumb();

		if ((flags & Common.FLAG_FILTER_TOOLBOX_TINT) != 0) {
			ColorFilter filter = Util.getColorFilter(tintColor);
			if (background != null)
				background.setColorFilter(filter);
			if (thumb != null)
				thumb.setColorFilter(filter);
			if (progress != null)
				progress.setColorFilter(filter);
		} else {
			if (background != null)
				background.setColorFilter(null);
			if (thumb != null)
				thumb.setColorFilter(null);
			if (progress != null)
				progress.setColorFilter(null);
		}

	}
}
