/*
 * Declares what fragments may ask of the hosting activity: the shared FilterSettings and
 * preferences; live change, reset and save of filter color and transparency; dim and color filter
 * toggles.
 */
package com.syvoria.screenfilter.ui;

import android.content.SharedPreferences;

import com.syvoria.screenfilter.util.FilterSettings;

/**
 * Functions available in the hosting activity.
 */
public interface IBaseActivity {

	void changeFilterColor(int color, boolean now);

	void changeFilterTransparency(char transparency, boolean now);

	void dumpViewHierarchy();

	SharedPreferences getPrefs();

	FilterSettings getSettings();

	void resetFilterColor(boolean now);

	void resetFilterTransparency(boolean now);

	void saveFilterColor();

	void saveFilterTransparency();

	void switchColorFilter(boolean enable);

	void switchDimFilter(boolean enable);

	void updateFilterSettings();

}
