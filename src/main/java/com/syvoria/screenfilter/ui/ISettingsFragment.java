package com.syvoria.screenfilter.ui;

/**
 * Functions available on the settings fragment.
 */
public interface ISettingsFragment {

	/**
	 * Display all the elements that details the filter settings.
	 */
	void refreshSettings();

	/**
	 * Disable and removes listeners from view elements.
	 */
	void onFailure();

}
