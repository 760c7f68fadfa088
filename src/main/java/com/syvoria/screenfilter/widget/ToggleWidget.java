/*
 * ToggleButton whose checked state mirrors the dim filter and whose label shows the current
 * transparency. init validates the two stored arguments into mSettings, choosing one action for a
 * click and one for a long click, and doAction sends the chosen switch or reset to the master. The
 * master's switchDimFilter sets the checked state back, and SliderWidget feeds values through
 * onTransparencyChanging.
 */
package com.syvoria.screenfilter.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ToggleButton;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.R;
import com.syvoria.screenfilter.view.IToolboxMaster;

public class ToggleWidget extends ToggleButton implements View.OnClickListener, View.OnLongClickListener, IWidget.OnValueChangingListener, IWidget {

	public final static String NAME = "TOG";
	private static final int[] ACTIONS = {
		R.string.do_nothing,
		R.string.toggle_dim,
		R.string.toggle_color,
		R.string.toggle_both_linked,
		R.string.help_use_default
	};
	private static final IWidget.WidgetSetting[] SETTINGS_DEFINITION = {
		new IWidget.WidgetSetting(R.string.simple_press, ACTIONS),
		new IWidget.WidgetSetting(R.string.long_press, ACTIONS),
	};
	/**
	 * Width 0; a click toggles the dim filter and a long press restores the default transparency
	 * with the filter on.
	 */
	public final static String DEFAULT_CONF = NAME+",0,1,4";

	private IToolboxMaster mMaster;
	private int[] mSettings = new int[SETTINGS_DEFINITION.length];

	/**
	 * Captured right after the superclass constructor, before any tint, so changeSettings can
	 * restore it.
	 */
	private ColorStateList mOriginalColor = getTextColors();

	public ToggleWidget(Context context) {
		super(context);
	}

	@Override
	public void init(IToolboxMaster master, int[] args, Resources resources) {
		mMaster = master;

		// Missing or out-of-range arguments become 0 (do nothing), keeping doAction's lookup
		// inside ACTIONS.
		for (int i = 0; i < SETTINGS_DEFINITION.length; i++)
			if (args != null && i < args.length) {
				if (args[i] < 0 || args[i] >= SETTINGS_DEFINITION[i].getValueNamesId().length)
					mSettings[i] = 0;
				else
					mSettings[i] = args[i];
			} else
				mSettings[i] = 0;

		setTextOff(resources.getString(R.string.filter_off));
		setChecked(false);
		this.setOnClickListener(this);
		this.setOnLongClickListener(this);
	}

	@Override
	public void deinit() {
		mMaster = null;
		for (int i = 0; i < SETTINGS_DEFINITION.length; i++)
			mSettings[i] = 0;
		this.setOnClickListener(null);
		this.setOnLongClickListener(null);
	}

	@Override
	public WidgetSetting[] getSettingsDefinition() {
		return SETTINGS_DEFINITION;
	}

	@Override
	public void onClick(View v) {
		doAction(0);
	}

	/**
	 * Returning true consumes the long press, so no click action follows it.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (v == this)
			doAction(1);
		else
			return false;
		return true;
	}

	@Override
	public void switchDimFilter(boolean filter) {
		setChecked(filter);
	}

	@Override
	public void changeTransparency(char transparency) {}

	@Override
	public void switchColorFilter(boolean filter) {}

	@Override
	public void changeColor(int color) {}

	@Override
	public void changeMinMax(char min, char max) {}

	@Override
	public void changeSettings(int flags, int bgColor, int tintColor) {
		Drawable background = this.getBackground();
		if ((flags & Common.FLAG_FILTER_TOOLBOX_TINT) != 0) {
			if (background != null)
				background.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
			this.setTextColor(tintColor);
		} else {
			if (background != null)
				background.setColorFilter(null);
			this.setTextColor(mOriginalColor);
		}
	}

	private void doAction(int i) {
		if (mMaster == null)
			return;
		switch (ACTIONS[mSettings[i]]) {
		case R.string.toggle_dim:
			// The button has already flipped its checked state when the click arrives, so
			// isChecked() is the new state to apply.
			mMaster.switchDimFilter(isChecked());
			break;
		case R.string.toggle_color:
			mMaster.switchColorFilter(isChecked());
			break;
		case R.string.toggle_both_linked:
			mMaster.switchDimFilter(isChecked());
			mMaster.switchColorFilter(isChecked());
			break;
		case R.string.help_use_default:
			// Unlike the toggles, this ignores the button state: it restores the default
			// transparency and forces the dim filter on.
			mMaster.resetTransparency(false);
			mMaster.switchDimFilter(true);
			break;
		}
	}

	@Override
	public void onTransparencyChanging(int value) {
		if (this.isChecked())
			this.setText(String.valueOf(value));
		// textOn is always updated so the label is current when the button turns on later; the
		// visible text changes now only while checked.
		this.setTextOn(String.valueOf(value));
	}
}
