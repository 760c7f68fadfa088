/*
 * Drives ScreenFilterActivity under Robolectric against the filter service that XposedHost.boot
 * sets up. The tests check that clicks, seek-bar taps and dialog choices reach the service, the
 * preference file and the overlay views, and that changes made on the service side reach the
 * screen. A test boots the host first, then opens the activity. open() also stores the service in
 * mService so assertions can query it directly. XposedHost.idle() follows each action whose
 * effects are handled later, so they have landed before the asserts. Failure cases wrap the
 * service in a java.lang.reflect.Proxy, or set private fields through ReflectionHelpers, and all
 * of them end in the state that assertFailureState checks.
 */
package com.syvoria.screenfilter.ui;

import static com.syvoria.screenfilter.ui.ColorPickerTest.dialog;
import static com.syvoria.screenfilter.ui.ColorPickerTest.typeValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.IFilterService;
import com.syvoria.screenfilter.R;
import com.syvoria.screenfilter.XposedHost;
import com.syvoria.screenfilter.util.Util;
import com.syvoria.screenfilter.view.DumpView;
import com.syvoria.screenfilter.view.FilterView;
import com.syvoria.screenfilter.widget.ToggleWidget;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's screens on a system booted by the host example.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Service fetched by the last open(). Tests that start the activity some other way either
	 * leave it unused or assign it themselves, as colourFilterControlsReachTheService and
	 * serviceChangesReachTheScreenAndSurviveRecreation do.
	 */
	private IFilterService mService;

	/**
	 * Fetches the service through Util.getService before starting the activity, so it must run
	 * after XposedHost.boot.
	 */
	private ScreenFilterActivity open() {
		mService = Util.getService();
		return ColorPickerTest.open();
	}

	/**
	 * Same preference file the app writes its settings to, so a test can read what a control
	 * stored.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Common.PREFERENCE_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Casts the view to TextView, so an id naming another view type throws ClassCastException.
	 */
	private static String text(ScreenFilterActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a seek bar at a fraction of its track, as a finger would. */
	private static void tap(SeekBar bar, float fraction) {
		// x lies on the track between the paddings: width 200 with paddings 10 and 10 at fraction
		// 0.25 gives 10 + 180 * 0.25 = 55.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and the same time make a tap with no drag.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
		// Runs work queued by the touch handling before the caller reads the result.
		XposedHost.idle();
	}

	/**
	 * Shared end state of every failure path here: the no-service text is visible and the filter
	 * inputs are disabled.
	 */
	private static void assertFailureState(ScreenFilterActivity activity) {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoService).getVisibility());
		// Covers both filter switches, the transparency bar, the colour view and the range button.
		for (int id : new int[] { R.id.sEnable, R.id.sbTransparency, R.id.sEnableColor, R.id.cvSetColor, R.id.bSetRange })
			assertFalse(activity.findViewById(id).isEnabled());
	}

	@Test
	public void mainScreenConnectsAndOpensOnFilters() throws Throwable {
		// After a plain boot the screen hides the no-service text, opens on page 1, and shows the
		// defaults: transparency 125 in a 50 to 200 range, colour intensity 0.
		XposedHost.boot(false);
		ScreenFilterActivity activity = open();
		assertEquals(View.GONE, activity.findViewById(R.id.tvNoService).getVisibility());
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(activity.findViewById(R.id.sEnable).isEnabled());
		assertEquals("125", text(activity, R.id.tvTransparency));
		assertEquals("50", text(activity, R.id.tvMin));
		assertEquals("200", text(activity, R.id.tvMax));
		// Progress is measured from the minimum, so 125 - 50 = 75.
		assertEquals(125 - 50, ((SeekBar) activity.findViewById(R.id.sbTransparency)).getProgress());
		assertEquals("0", text(activity, R.id.tvColorIntensity));
	}

	@Test
	public void serviceNotSetUpOrOfAnotherVersionLeavesTheScreenOnAbout() throws Throwable {
		XposedHost.boot(false);
		IFilterService service = Util.getService();
		// An mActivityUid of -1 makes the service look not set up, so the screen shows fatal_error
		// and stays on page 0, the About page.
		ReflectionHelpers.setField(service, "mActivityUid", -1);
		ScreenFilterActivity activity = open();
		assertEquals(activity.getString(R.string.fatal_error), text(activity, R.id.tvNoService));
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertFailureState(activity);

		// A service of another version, as left by an older module until the next reboot
		IFilterService older = (IFilterService) Proxy.newProxyInstance(IFilterService.class.getClassLoader(),
				new Class<?>[] { IFilterService.class }, (proxy, method, args) -> {
					// The proxy answers getVersion with an older version string and forwards every
					// other call to the real service, so only the version check differs.
					if (method.getName().equals("getVersion"))
						return "1.4.0";
					return method.invoke(service, args);
				});
		// Registered under the service name, the proxy is what the next open() finds instead of
		// the booted service.
		ShadowServiceManager.addBinderService(Common.SERVICE_NAME, IFilterService.class, older);
		activity = open();
		assertEquals(activity.getString(R.string.wrong_version), text(activity, R.id.tvNoService));
		assertFailureState(activity);
		// Selects navigation item 0, the About page, whose title then adds the service's version
		// in parentheses after the app's own.
		activity.getActionBar().setSelectedNavigationItem(0);
		assertEquals("ScreenFilter 1.5.2 (1.4.0)", text(activity, R.id.about_title));
	}

	@Test
	public void aboutShowsVersionAuthorAndLinks() throws Throwable {
		XposedHost.boot(false);
		ScreenFilterActivity activity = open();
		// About shows the app name and version and a non-empty author. It hides both translation
		// rows.
		assertEquals("ScreenFilter 1.5.2", text(activity, R.id.about_title));
		assertTrue(text(activity, R.id.about_author).length() > 0);
		assertEquals(View.GONE, activity.findViewById(R.id.about_translation).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.about_translator).getVisibility());
		TextView libs = (TextView) activity.findViewById(R.id.about_libs);
		// LinkMovementMethod makes the URLSpans in the library list clickable.
		assertTrue(libs.getMovementMethod() instanceof LinkMovementMethod);
		assertTrue(((Spanned) libs.getText()).getSpans(0, libs.length(), URLSpan.class).length > 0);
	}

	@Test
	public void dimFilterControlsReachTheServiceAndTheOverlay() throws Throwable {
		XposedHost.boot(false);
		ScreenFilterActivity activity = open();
		// One click on sEnable turns the dim filter on. The state then equals the dim flag alone,
		// so the colour filter stays off.
		activity.findViewById(R.id.sEnable).performClick();
		XposedHost.idle();
		assertEquals(Common.FLAG_FILTER_DIM_ENABLED, mService.getEnabledState());
		// Reads the overlay through FilterView's static mFilterView and its mDim field, so the
		// test sees the drawn view and not only the service's own state.
		Object dim = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(FilterView.class, "mFilterView"), "mDim");
		assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(dim, "isEnabled"));

		SeekBar bar = (SeekBar) activity.findViewById(R.id.sbTransparency);
		tap(bar, 0.25f);
		// Where a tap lands depends on the laid-out width, so the expected value is read back from
		// the bar: transparency = minimum 50 + progress.
		int transparency = 50 + bar.getProgress();
		assertEquals(transparency, mService.getFilterTransparency());
		assertEquals(String.valueOf(transparency), text(activity, R.id.tvTransparency));

		// Stored as the default by a long click, back to it by a click
		activity.findViewById(R.id.bSetDefault).performLongClick();
		// The long click stored the current transparency in the preferences and in tvDefault.
		XposedHost.idle();
		assertEquals(transparency, prefs().getInt(Common.SETTING_TRANSPARENCY, 0));
		assertEquals(String.valueOf(transparency), text(activity, R.id.tvDefault));
		// Moves the filter to 60 from outside the screen, so the following click on bSetDefault
		// has to restore the stored default.
		mService.changeTransparency((char) 60, false);
		XposedHost.idle();
		activity.findViewById(R.id.bSetDefault).performClick();
		XposedHost.idle();
		assertEquals(transparency, mService.getFilterTransparency());

		// With the filter off, the value is applied on release
		activity.findViewById(R.id.sEnable).performClick();
		// sEnable was clicked a second time, so the filter is off here. A tap at 0 still sets the
		// minimum, 50, and the enabled state stays 0.
		tap(bar, 0f);
		assertEquals(50, mService.getFilterTransparency());
		assertEquals(0, mService.getEnabledState());
	}

	@Test
	public void colourFilterControlsReachTheService() throws Throwable {
		XposedHost.boot(false);
		mService = Util.getService();
		// Colour set before the activity opens, with alpha 0x40 and RGB FF0000.
		mService.changeColor(0x40FF0000, false);
		ScreenFilterActivity activity = open();
		activity.findViewById(R.id.sEnableColor).performClick();
		XposedHost.idle();
		assertEquals(Common.FLAG_FILTER_COLOR_ENABLED, mService.getEnabledState());

		SeekBar bar = (SeekBar) activity.findViewById(R.id.sbColorIntensity);
		// The intensity bar ends at 150 = 0x96. A tap at its end sets alpha 0x96 and keeps the
		// RGB, so 0x40FF0000 becomes 0x96FF0000.
		assertEquals(150, bar.getMax());
		tap(bar, 1f);
		assertEquals(0x96FF0000, mService.getFilterColor());
		assertEquals("150", text(activity, R.id.tvColorIntensity));

		activity.findViewById(R.id.bSetDefaultColor).performLongClick();
		XposedHost.idle();
		assertEquals(0x96FF0000, prefs().getInt(Common.SETTING_COLOR, 0));
		// tvDefaultColor shows the intensity in decimal, then the RGB part in hex.
		assertEquals("150 #FF0000", text(activity, R.id.tvDefaultColor));
		// Changes the colour so the click on bSetDefaultColor has to bring back the stored
		// 0x96FF0000.
		mService.changeColor(0x10000000, false);
		XposedHost.idle();
		activity.findViewById(R.id.bSetDefaultColor).performClick();
		XposedHost.idle();
		assertEquals(0x96FF0000, mService.getFilterColor());
	}

	@Test
	public void rangeDialogSetsTheRange() throws Throwable {
		XposedHost.boot(false);
		ScreenFilterActivity activity = open();
		activity.findViewById(R.id.bSetRange).performClick();
		// The range dialog's fragment tag is RangeBar's class name.
		View range = dialog(activity, RangeBar.class.getName());
		RangeBar bar = (RangeBar) range.findViewById(R.id.rbRange);
		// Bar indices are offset by 5, so index = value - 5 and the defaults 50 and 200 sit at 45
		// and 195.
		assertEquals(50 - 5, bar.getLeftIndex());
		assertEquals(200 - 5, bar.getRightIndex());

		// The left thumb, dragged to the start: a minimum under 40 needs the agreement
		long now = SystemClock.uptimeMillis();
		// Presses a fifth of the way along, drags to x 0 and releases, which leaves the left thumb
		// at index 0, a minimum of 5.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 5f, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 1, 0));
		assertEquals(0, bar.getLeftIndex());
		assertEquals("5", ((TextView) range.findViewById(R.id.tvMin)).getText().toString());
		View ok = range.findViewById(R.id.bOk);
		// With a minimum below 40, OK stays disabled until cbAgree is checked.
		assertFalse(ok.isEnabled());
		range.findViewById(R.id.cbAgree).performClick();
		assertTrue(ok.isEnabled());
		// Sets the final range directly: 30 to 100, as indices 25 and 95.
		bar.setThumbIndices(30 - 5, 100 - 5);
		ok.performClick();
		XposedHost.idle();

		// OK stores both bounds. The service's transparency, 125 before, ends at the new maximum
		// of 100.
		assertEquals(30, prefs().getInt(Common.SETTING_MIN_TRANSPARENCY, 0));
		assertEquals(100, prefs().getInt(Common.SETTING_MAX_TRANSPARENCY, 0));
		assertEquals(100, mService.getFilterTransparency());
		assertEquals("30", text(activity, R.id.tvMin));
		assertEquals("100", text(activity, R.id.tvMax));
		// The transparency bar spans max - min = 100 - 30 = 70.
		assertEquals(70, ((SeekBar) activity.findViewById(R.id.sbTransparency)).getMax());
	}

	@Test
	public void settingsWithoutToolbox() throws Throwable {
		// Booted with false, the host shows no toolbox. tvNotSupported is visible and every
		// toolbox setting is disabled.
		XposedHost.boot(false);
		ScreenFilterActivity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNotSupported).getVisibility());
		for (int id : new int[] { R.id.cbShowToolbox, R.id.cbHideInactive, R.id.cbToolboxBG, R.id.cvToolboxTint, R.id.bDumpViewHierarchy })
			assertFalse(activity.findViewById(id).isEnabled());

		// The stored no-light setting shows once the dim filter is on: the overlay's static layout
		// params then carry a button brightness of 0.
		activity.findViewById(R.id.cbNoHWButtonLight).performClick();
		activity.findViewById(R.id.sEnable).performClick();
		XposedHost.idle();
		assertTrue(prefs().getBoolean(Common.SETTING_NO_HWB_LIGHT, false));
		WindowManager.LayoutParams params = ReflectionHelpers.getStaticField(FilterView.class, "mParams");
		assertEquals(0f, params.buttonBrightness, 0f);

		// One click stores false for debug logging and shows the please_reboot toast.
		activity.findViewById(R.id.cbDebugLog).performClick();
		assertFalse(prefs().getBoolean(Common.SETTING_DEBUG_LOG, true));
		assertEquals(activity.getString(R.string.please_reboot), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsDriveThePresentToolbox() throws Throwable {
		XposedHost host = XposedHost.boot(true);
		ScreenFilterActivity activity = open();
		// The toolbox is the second child of the panel's first child, so this path follows the
		// layout that XposedHost builds.
		View toolbox = ((ViewGroup) host.panel.getChildAt(0)).getChildAt(1);
		assertEquals(View.GONE, activity.findViewById(R.id.tvNotSupported).getVisibility());
		assertEquals(View.VISIBLE, toolbox.getVisibility());

		// Storing the hide-inactive flag hides the toolbox at once.
		activity.findViewById(R.id.cbHideInactive).performClick();
		XposedHost.idle();
		assertTrue(prefs().getBoolean(Common.SETTING_TOOLBOX_HIDE, false));
		assertEquals(View.GONE, toolbox.getVisibility());
		// Unchecks hide-inactive before cbShowToolbox is tried, so a GONE that follows can come
		// only from the show setting.
		activity.findViewById(R.id.cbHideInactive).performClick();
		activity.findViewById(R.id.cbShowToolbox).performClick();
		XposedHost.idle();
		assertFalse(prefs().getBoolean(Common.SETTING_TOOLBOX, true));
		assertEquals(View.GONE, toolbox.getVisibility());
		// With show unchecked the tint box is disabled. The next click checks show again.
		assertFalse(activity.findViewById(R.id.cbToolboxTint).isEnabled());
		activity.findViewById(R.id.cbShowToolbox).performClick();

		// The tint, picked in ColorPickerDialog
		activity.findViewById(R.id.cbToolboxTint).performClick();
		activity.findViewById(R.id.cvToolboxTint).performClick();
		View picker = dialog(activity, ColorPickerTest.PICKER);
		// Hex 00ff00 comes back as opaque 0xFF00FF00, both in the preferences and as the text
		// colour of the third toolbox widget.
		typeValue(activity, picker, R.id.tvHex2, "00ff00");
		picker.findViewById(R.id.bOk).performClick();
		XposedHost.idle();
		assertTrue(prefs().getBoolean(Common.SETTING_TOOLBOX_TINT_A, false));
		assertEquals(0xFF00FF00, prefs().getInt(Common.SETTING_TOOLBOX_TINT, 0));
		assertEquals(View.VISIBLE, toolbox.getVisibility());
		assertEquals(0xFF00FF00, ((ToggleWidget) host.strap().getWidgets()[2]).getCurrentTextColor());

		// A dump writes at least one log entry under DumpView.TAG.
		activity.findViewById(R.id.bDumpViewHierarchy).performClick();
		XposedHost.idle();
		assertFalse(ShadowLog.getLogsForTag(DumpView.TAG).isEmpty());
	}

	@Test
	public void helpOpensFromTheMenuAndOnceAfterAnUpdate() throws Throwable {
		XposedHost.boot(false);
		ScreenFilterActivity activity = open();
		// With no last-help version stored, opening shows no help dialog. The menu item opens it,
		// titled with the help string.
		assertNull(dialog(activity, HelpDialog.class.getName()));
		shadowOf(activity).clickMenuItem(R.id.menu_help);
		View help = dialog(activity, HelpDialog.class.getName());
		assertNotNull(help);
		assertEquals(activity.getString(R.string.help), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());

		// A stored last-help version of 1.2 makes the next open show help and store the current
		// 1.5.2.
		prefs().edit().putString(Common.SETTING_LAST_HELP, "1.2").commit();
		activity = open();
		assertNotNull(dialog(activity, HelpDialog.class.getName()));
		assertEquals("1.5.2", prefs().getString(Common.SETTING_LAST_HELP, null));
	}

	@Test
	public void serviceChangesReachTheScreenAndSurviveRecreation() throws Throwable {
		XposedHost boot = XposedHost.boot(true);
		// Built through a controller rather than open(), so the same activity can be recreated
		// later.
		ActivityController<ScreenFilterActivity> controller = Robolectric.buildActivity(ScreenFilterActivity.class).setup();
		XposedHost.idle();
		mService = Util.getService();

		// A toolbox widget and a broadcast, elsewhere
		((ToggleWidget) boot.strap().getWidgets()[2]).performClick();
		mService.changeTransparency((char) 80, false);
		mService.changeColor(0x20123456, false);
		XposedHost.idle();
		ScreenFilterActivity activity = controller.get();
		assertTrue(((CompoundButton) activity.findViewById(R.id.sEnable)).isChecked());
		assertEquals("80", text(activity, R.id.tvTransparency));
		// tvColor shows only the RGB part. The alpha 0x20 = 32 shows as the intensity after
		// recreation.
		assertEquals("#123456", text(activity, R.id.tvColor));

		// The recreated activity has to read the same state back from the service.
		controller.recreate();
		XposedHost.idle();
		activity = controller.get();
		assertTrue(((CompoundButton) activity.findViewById(R.id.sEnable)).isChecked());
		assertEquals("80", text(activity, R.id.tvTransparency));
		assertEquals("32", text(activity, R.id.tvColorIntensity));
	}

	@Test
	public void remoteFailureSwitchesTheScreenToItsFailureState() throws Throwable {
		XposedHost.boot(false);
		ScreenFilterActivity activity = open();
		IBinder dead = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[] { IBinder.class },
				(proxy, method, args) -> {
					// Every transact throws DeadObjectException, so the activity's next service
					// call fails as if the remote process had died.
					if (method.getName().equals("transact"))
						throw new android.os.DeadObjectException();
					return null;
				});
		// Swaps in the dead service. mService still holds the real one, which shows that the click
		// never reached it.
		ReflectionHelpers.setField(activity, "mFilterService", IFilterService.Stub.asInterface(dead));
		activity.findViewById(R.id.sEnable).performClick();
		assertFailureState(activity);
		assertEquals(0, mService.getEnabledState());
	}

	@Test
	public void refusedConnectionReachesTheUser() throws Throwable {
		XposedHost.boot(false);
		// A calling uid of 4242 makes the connection fail with a SecurityException, thrown out of
		// open().
		ShadowBinder.setCallingUid(4242);
		try {
			open();
			fail("connection accepted from another uid");
		} catch (SecurityException expected) {
			// Refused
		}
	}
}
