package com.syvoria.screenfilter.ui;

/**
 * Functions available on the filter fragment.
 */
public interface IFilterFragment {

	/**
	 * Disables the inputs; does nothing until the view exists.
	 */
	void onFailure();

	void refreshColorState();

	void refreshDefaults();

	void refreshEnabledState();

	void refreshMinMaxState();

	void refreshSettings();

	void refreshTransparencyState();

}
