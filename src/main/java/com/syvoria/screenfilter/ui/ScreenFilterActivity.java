/*
 * Hosts a three-tab pager (about, filters, settings) and acts as the client of the filter service
 * obtained through Util.getService(). onCreate checks the service version and setup, then
 * registers a UIHandler. The handler's messages copy service state into the shared FilterSettings
 * and ask the filter fragment to refresh. The fragments and dialogs call back into this activity,
 * which forwards each change to the service and, where needed, persists it in SharedPreferences.
 * Any RemoteException routes to displayFatalError, which drops the service and handler and tells
 * the fragments to show their failure state.
 */
package com.syvoria.screenfilter.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.IFilterService;
import com.syvoria.screenfilter.R;
import com.syvoria.screenfilter.util.FilterSettings;
import com.syvoria.screenfilter.util.Util;
import com.syvoria.screenfilter.util.VersionComparator;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class ScreenFilterActivity extends Activity implements
		ActionBar.TabListener, ViewPager.OnPageChangeListener,
		ColorPickerDialog.OnColorChangedListener, IBaseActivity,
		RangeDialog.OnRangeChangedListener {
	/**
	 * The adapter that provides the fragments for each of the sections.
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;
	
	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager mViewPager;
	
	private static final int TAB_ABOUT = 0;
	private static final int TAB_FILTERS = 1;
	private static final int TAB_SETTINGS = 2;
	
	/**
	 * Becomes null once displayFatalError runs.
	 */
	private IFilterService mFilterService;
	private UIHandler mHandler;
	private SharedPreferences mPrefs;
	/**
	 * Shared with the fragments through getSettings(); the handler overwrites it from service
	 * messages.
	 */
	private FilterSettings mSettings;
	private TextView tvErrorMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_activity);
		
		tvErrorMsg = (TextView)findViewById(R.id.tvNoService);
		mViewPager = (ViewPager)findViewById(R.id.pager);
		
		mPrefs = getSharedPreferences(
				Common.PREFERENCE_FILE, MODE_PRIVATE);
		mSettings = new FilterSettings();
		if (savedInstanceState != null)
			mSettings.readFromBundle(savedInstanceState);
		mFilterService = Util.getService();
		// Marked failed up front; only the path where the versions match and the service reports
		// itself set up clears it, so a null service or a RemoteException leaves it failed.
		mSettings.setFailed(true);
		
		if (mFilterService != null) {
			try {
				if (!Common.VERSION_NAME.equals(mFilterService.getVersion()))
					tvErrorMsg.setText(R.string.wrong_version);
				else if (mFilterService.isServiceSetup()) {
					mHandler = new UIHandler(this);
					// The service sends its state back to mHandler through this Messenger.
					mFilterService.connectClient(new Messenger(mHandler));
					mSettings.setFailed(false);
				}
				else
					tvErrorMsg.setText(R.string.fatal_error);
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		// Set up the action bar.
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// Create the adapter that will return a fragment for each of the
		// three
		// primary sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
		
		// Set up the ViewPager with the sections adapter.
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Tab and page selection are kept in sync both ways: onTabSelected moves the pager and
		// onPageSelected moves the tab.
		mViewPager.setOnPageChangeListener(this);
		
		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); ++i) {
			// Create a tab with text corresponding to the page title defined
			// by
			// the adapter. Also specify this Activity object, which implements
			// the TabListener interface, as the callback (listener) for when
			// this tab is selected.
			final ActionBar.Tab tab = actionBar.newTab().setTabListener(this);
			tab.setText(mSectionsPagerAdapter.getPageTitle(i));
			actionBar.addTab(tab);
		}
		
		// On failure the about tab opens with the error shown; otherwise the filters tab opens and
		// the help dialog may appear.
		int current = TAB_ABOUT;
		if (mSettings.isFailed())
			displayFatalError();
		else {
			current = TAB_FILTERS;
			checkFirstRun();
		}
		
		mViewPager.setCurrentItem(current);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mSettings.writeToBundle(outState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		switch (item.getItemId()) {
		case R.id.menu_help:
			HelpDialog.display(this);
			break;
		
		default:
			ret = super.onOptionsItemSelected(item);
		}
		
		return ret;
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {}
	
	@Override
	public void onPageSelected(int position) {
		getActionBar().setSelectedNavigationItem(position);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {}
	
	@Override
	public void onRangeChanged(char min, char max) {
		// Only the ends that differ from mSettings are persisted, and the service is called once
		// if either changed; mSettings itself is not modified here.
		boolean changed = false;
		
		if (min != mSettings.getMin()) {
			mPrefs.edit().putInt(Common.SETTING_MIN_TRANSPARENCY, min).apply();
			changed = true;
		}
		if (max != mSettings.getMax()) {
			mPrefs.edit().putInt(Common.SETTING_MAX_TRANSPARENCY, max).apply();
			changed = true;
		}
		if (changed)
			changeMinMaxFilterRange(min, max);
	}
	
	@Override
	public void onColorChanged(int id, int color) {
		switch (id) {
		case Common.COLOR_FILTER: // filter color
			// Compares only the RGB bytes and keeps the current alpha: a current 0x80112233 and a
			// picked 0xFFAABBCC give 0x80AABBCC, which is sent with now set to false.
			int color1 = mSettings.getColor() & 0x00FFFFFF;
			int color2 = color & 0x00FFFFFF;
			if (color1 != color2) {
				int c = color2 | (mSettings.getColor() & 0xFF000000);
				changeFilterColor(c, false);
			}
			break;
		
		case Common.COLOR_TOOLBOX_BG: // toolbox background color
			// A toolbox color is stored in mSettings, shown by the settings fragment and
			// persisted, then pushed to the service together with the flags.
			if (mSettings.getToolboxBGColor() != color) {
				mSettings.setToolboxBGColor(color);
				getSettingsFragment().refreshSettings();
				mPrefs.edit().putInt(Common.SETTING_TOOLBOX_BG, color).apply();
				updateFilterSettings();
			}
			break;
		
		case Common.COLOR_TOOLBOX_TINT: // toolbox tint color
			if (mSettings.getToolboxTintColor() != color) {
				mSettings.setToolboxTintColor(color);
				getSettingsFragment().refreshSettings();
				mPrefs.edit().putInt(Common.SETTING_TOOLBOX_TINT, color).apply();
				updateFilterSettings();
			}
			break;
		}
	}
	
	@Override
	public SharedPreferences getPrefs() {
		return mPrefs;
	}
	
	@Override
	public FilterSettings getSettings() {
		return mSettings;
	}
	
	@Override
	public void switchDimFilter(boolean enabled) {
		// Like each service wrapper below, forwards to the service and treats a RemoteException as
		// a fatal error.
		try {
			mFilterService.switchDimFilter(enabled);
		}
		catch (RemoteException e) {
			displayFatalError(e);
		}
	}
	
	@Override
	public void changeFilterTransparency(char transparency, boolean now) {
		try {
			mFilterService.changeTransparency(transparency, now);
		}
		catch (RemoteException e) {
			displayFatalError(e);
		}
	}
	
	@Override
	public void resetFilterTransparency(boolean now) {
		try {
			mFilterService.resetTransparency(now);
		}
		catch (RemoteException e) {
			displayFatalError(e);
		}
	}
	
	@Override
	public void saveFilterTransparency() {
		try {
			mFilterService.saveTransparency();
		}
		catch (RemoteException e) {
			displayFatalError(e);
		}
	}
	
	@Override
	public void switchColorFilter(boolean enabled) {
		try {
			mFilterService.switchColorFilter(enabled);
		}
		catch (RemoteException e) {
			displayFatalError(e);
		}
	}
	
	@Override
	public void changeFilterColor(int color, boolean now) {
		try {
			mFilterService.changeColor(color, now);
		}
		catch (RemoteException e) {
			displayFatalError(e);
		}
	}
	
	@Override
	public void resetFilterColor(boolean now) {
		try {
			mFilterService.resetColor(now);
		}
		catch (RemoteException e) {
			displayFatalError(e);
		}
	}
	
	@Override
	public void saveFilterColor() {
		try {
			mFilterService.saveColor();
		}
		catch (RemoteException e) {
			displayFatalError(e);
		}
	}
	
	private void changeMinMaxFilterRange(char min, char max) {
		try {
			mFilterService.changeMinMaxRange(min, max);
		}
		catch (RemoteException e) {
			displayFatalError(e);
		}
	}
	
	@Override
	public void updateFilterSettings() {
		try {
			// Sends the flags generated from mSettings along with both toolbox colors in one call.
			mFilterService.changeSettings(mSettings.generateFlags(),
					mSettings.getToolboxBGColor(),
					mSettings.getToolboxTintColor());
		}
		catch (RemoteException e) {
			displayFatalError(e);
		}
	}
	
	@Override
	public void dumpViewHierarchy() {
		changeMinMaxFilterRange((char)1, (char)1);
	}
	
	private void displayFatalError(RemoteException e) {
		// Marks the settings failed before the shared teardown; the overload without a parameter
		// leaves that flag to its caller, and onCreate sets it before calling that overload.
		mSettings.setFailed(true);
		displayFatalError();
		e.printStackTrace();
	}
	private void displayFatalError() {
		mFilterService = null;
		if (mHandler != null) {
			// Disconnecting clears the handler's weak reference, so messages still queued from the
			// service are ignored afterwards.
			mHandler.disconnect();
			mHandler = null;
		}
		tvErrorMsg.setVisibility(View.VISIBLE);
		// Either fragment may not exist yet, in which case it is skipped.
		IFilterFragment filter = getFilterFragment();
		ISettingsFragment settings = getSettingsFragment();
		if (filter != null)
			filter.onFailure();
		if (settings != null)
			settings.onFailure();
	}
	
	private void checkFirstRun() {
		String ver = mPrefs.getString(Common.SETTING_LAST_HELP, Common.DEFAULT_LAST_HELP);
		// Shows help when VersionComparator ranks DEFAULT_LAST_HELP above the stored value, then
		// records VERSION_NAME; commit() writes synchronously, unlike the apply() calls elsewhere.
		if (VersionComparator.compare(Common.DEFAULT_LAST_HELP, ver) > 0) {
			HelpDialog.display(this);
			mPrefs.edit().putString(Common.SETTING_LAST_HELP, Common.VERSION_NAME).commit();
		}
	}
	
	private IFilterFragment getFilterFragment() {
		return (IFilterFragment)mSectionsPagerAdapter.getItemAt(TAB_FILTERS);
	}
	
	private ISettingsFragment getSettingsFragment() {
		return (ISettingsFragment)mSectionsPagerAdapter.getItemAt(TAB_SETTINGS);
	}
	
	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	private class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		/**
		 * Finds the fragment the pager adapter tagged for this position, or returns null if the
		 * pager has not created it yet.
		 */
		public Fragment getItemAt(int position) {
			String name = makeFragmentName(mViewPager.getId(), getItemId(position));
			return getFragmentManager().findFragmentByTag(name);
		}
		
		@Override
		public Fragment getItem(int position) {
			// Positions outside the three tab constants yield null.
			Fragment fragment = null;
			
			switch (position) {
			case TAB_ABOUT:
				fragment = new AboutFragment();
				break;
			case TAB_FILTERS:
				fragment = new FilterFragment();
				break;
			case TAB_SETTINGS:
				fragment = new SettingsFragment();
				break;
			}
			
			return fragment;
		}
		
		/**
		 * Must match the three TAB constants, since onCreate builds one action bar tab for each
		 * page from this count.
		 */
		@Override
		public int getCount() {
			// Show 3 total pages.
			return 3;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence s = null;
			Locale l = Locale.getDefault();
			
			switch (position) {
			case TAB_ABOUT:
				s = getString(R.string.menu_about).toUpperCase(l);
				break;
			case TAB_FILTERS:
				s = getString(R.string.menu_filters).toUpperCase(l);
				break;
			case TAB_SETTINGS:
				s = getString(R.string.menu_settings).toUpperCase(l);
				break;
			}
			return s;
		}
	}

	private static class UIHandler extends Handler {
		/**
		 * Held weakly so a queued message does not keep a destroyed activity alive; a cleared
		 * reference turns handleMessage into a no-op.
		 */
		private WeakReference<ScreenFilterActivity> mRef;

		public UIHandler(ScreenFilterActivity ref) {
			mRef = new WeakReference<ScreenFilterActivity>(ref);
		}

		@Override
		public void handleMessage(Message msg) {
			ScreenFilterActivity ref = mRef.get();
			if (ref != null) {
				switch (msg.what) {
				case Common.MSG_FILTER_HELLO:
					initFilter(ref, msg.getData());
					break;

				case Common.MSG_FILTER_SWITCH:
					changeEnabledState(ref, msg.arg1);
					break;

				case Common.MSG_FILTER_TRANSPARENCY:
					changeTransparency(ref, msg.arg1);
					break;

				case Common.MSG_FILTER_COLOR:
					changeColor(ref, msg.arg1);
					break;

				case Common.MSG_FILTER_STATE:
					updateState(ref, msg.arg1, msg.arg2);
					break;

				case Common.MSG_FILTER_DEFAULTS:
					updateDefaults(ref, msg.arg1, msg.arg2);
					break;
				}
			}
		}

		public void disconnect() {
			mRef.clear();
		}

		private static void initFilter(ScreenFilterActivity ref, Bundle data) {
			// A null bundle only prints a stack trace, and the settings stay as they were.
			if (data != null)
				ref.mSettings.readFromBundle(data);
			else
				(new NullPointerException("data is null")).printStackTrace();
		}

		private static void changeEnabledState(ScreenFilterActivity ref, int flags) {
			// Only the low byte carries the enabled state, which lets updateState pass its whole
			// flags word here.
			char flag = (char)(flags & 0xFF);
			ref.mSettings.setEnabledState(flag);
			IFilterFragment filter = ref.getFilterFragment();
			if (filter != null)
				filter.refreshEnabledState();
		}

		private static void changeTransparency(ScreenFilterActivity ref, int transparency) {
			char transp = (char)(transparency & 0xFF);
			// Refreshes the fragment only when the value actually changes, whereas
			// changeEnabledState refreshes every time.
			if (ref.mSettings.getTransparency() != transp) {
				ref.mSettings.setTransparency(transp);
				IFilterFragment filter = ref.getFilterFragment();
				if (filter != null)
					filter.refreshTransparencyState();
			}
		}

		private static void changeColor(ScreenFilterActivity ref, int color) {
			if (ref.mSettings.getColor() != color) {
				ref.mSettings.setColor(color);
				IFilterFragment filter = ref.getFilterFragment();
				if (filter != null)
					filter.refreshColorState();
			}
		}

		private static void updateState(ScreenFilterActivity ref, int flags, int value) {
			// Unpacks flags as bits 24-31 min, 16-23 max, 8-15 transparency and 0-7 enabled state,
			// with value carrying the color. For 0x28FF8003 that gives min 40, max 255,
			// transparency 128 and enabled state 3.
			ref.mSettings.setMax((char)((flags >> 16) & 0xFF));
			ref.mSettings.setMin((char)((flags >> 24) & 0xFF));

			IFilterFragment filter = ref.getFilterFragment();
			if (filter != null)
				filter.refreshMinMaxState();

			changeEnabledState(ref, flags);
			changeTransparency(ref, flags >> 8);
			changeColor(ref, value);
		}

		private void updateDefaults(ScreenFilterActivity ref, int transparency, int color) {
			// The default transparency is masked to its low byte, and the default color is stored
			// as sent.
			ref.mSettings.setDefaultTransparency((char)(transparency & 0xFF));
			ref.mSettings.setDefaultColor(color);

			IFilterFragment filter = ref.getFilterFragment();
			if (filter != null)
				filter.refreshDefaults();
		}
	}
}
