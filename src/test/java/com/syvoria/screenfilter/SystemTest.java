/*
 * Robolectric tests that boot the module through XposedHost and then drive the registered
 * IFilterService. They check what it reports, what a connecting client receives and what the
 * overlay and toolbox show. Preferences written with savePrefs before a boot seed the service.
 * XposedHost.idle runs queued main-looper messages, so it comes before any check of an effect that
 * is delivered by message. drawFrames lets the overlay's fades finish.
 */
package com.syvoria.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.syvoria.screenfilter.ui.ScreenFilterActivity;
import com.syvoria.screenfilter.util.FilterSettings;
import com.syvoria.screenfilter.util.Util;
import com.syvoria.screenfilter.view.DumpView;
import com.syvoria.screenfilter.view.FilterView;
import com.syvoria.screenfilter.view.ToolboxView;
import com.syvoria.screenfilter.widget.IWidget;
import com.syvoria.screenfilter.widget.IconWidget;
import com.syvoria.screenfilter.widget.SliderWidget;
import com.syvoria.screenfilter.widget.ToggleWidget;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The module's system side, as the host example boots it.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {

	/**
	 * Arguments alternate key and value. A Boolean is stored as a boolean and any other value is
	 * cast to Integer, so another type throws. commit writes synchronously, so the file is ready
	 * before the boot reads it.
	 */
	private static void savePrefs(Object... keysAndValues) {
		android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences(Common.PREFERENCE_FILE, Context.MODE_PRIVATE).edit();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (keysAndValues[i + 1] instanceof Boolean)
				editor.putBoolean((String) keysAndValues[i], (Boolean) keysAndValues[i + 1]);
			else
				editor.putInt((String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
		}
		editor.commit();
	}

	private static FilterView overlay() {
		// Each boot clears this static field before the module sets it again.
		return ReflectionHelpers.getStaticField(FilterView.class, "mFilterView");
	}

	/** Lets the overlay draw until both layers reach their targets. */
	private static void drawFrames(FilterView overlay) {
		// Only the layers' colours are checked afterwards, so a 1x1 target is enough; the 100
		// draws give the fades frames to advance.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 100; i++)
			overlay.draw(canvas);
	}

	/** What the service sends a client that connects, as the app reads it. */
	private static FilterSettings helloSettings(IFilterService service) throws Exception {
		final FilterSettings settings = new FilterSettings();
		// The handler runs on the main looper, so the hello is read only when idle runs.
		service.connectClient(new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Common.MSG_FILTER_HELLO)
					settings.readFromBundle(msg.getData());
			}
		}));
		// Without this, the settings would still hold their defaults.
		XposedHost.idle();
		return settings;
	}

	@Test
	public void systemStartRegistersTheServiceFromTheSavedPreferences() throws Throwable {
		// The saved transparency 250 is above the maximum 180, so 180 is reported; colour
		// 0xFF112233 comes back with alpha capped at 0x96, and the tint saved with alpha 0 comes
		// back opaque as 0xFF123456.
		savePrefs(Common.SETTING_MIN_TRANSPARENCY, 30, Common.SETTING_MAX_TRANSPARENCY, 180,
				Common.SETTING_TRANSPARENCY, 250, Common.SETTING_COLOR, 0xFF112233,
				Common.SETTING_TOOLBOX_TINT, 0x00123456, Common.SETTING_TOOLBOX_HIDE, true);
		XposedHost.boot(false);

		IFilterService service = Util.getService();
		assertNotNull(service);
		assertEquals("1.5.2", service.getVersion());
		assertTrue(service.isServiceSetup());
		assertEquals(180, service.getFilterTransparency());
		assertEquals(0x96112233, service.getFilterColor());
		FilterSettings settings = helloSettings(service);
		assertEquals(30, settings.getMin());
		assertEquals(180, settings.getDefaultTransparency());
		assertEquals(0xFF123456, settings.getToolboxTintColor());
		assertTrue(settings.isToolboxHideInactive());
	}

	@Test
	public void savedRangeIsClampedAtSystemStart() throws Throwable {
		// The minimum 2 lies above the maximum 1 and both are below the floor, so all three end at
		// TRANSPARENCY_LOWEST.
		savePrefs(Common.SETTING_MIN_TRANSPARENCY, 2, Common.SETTING_MAX_TRANSPARENCY, 1, Common.SETTING_TRANSPARENCY, 100);
		XposedHost.boot(false);
		FilterSettings settings = helloSettings(Util.getService());
		assertEquals(Common.TRANSPARENCY_LOWEST, settings.getMin());
		assertEquals(Common.TRANSPARENCY_LOWEST, settings.getMax());
		assertEquals(Common.TRANSPARENCY_LOWEST, settings.getTransparency());
	}

	@Test
	public void overlayDrawsWhatTheServiceSends() throws Throwable {
		savePrefs(Common.SETTING_NO_HWB_LIGHT, true);
		XposedHost.boot(false);
		IFilterService service = Util.getService();
		FilterView overlay = overlay();
		assertTrue(overlay.isAttachedToWindow());
		WindowManager.LayoutParams params = ReflectionHelpers.getStaticField(FilterView.class, "mParams");
		assertEquals(2015, params.type);

		// Transparency 100 gives the dim layer alpha 255 - 100 = 155.
		service.changeTransparency((char) 100, true);
		service.changeColor(0x80FF0000, true);
		service.switchDimFilter(true);
		service.switchColorFilter(true);
		XposedHost.idle();
		drawFrames(overlay);
		assertEquals(155 << 24, XposedHost.layerColor(overlay, "mDim"));
		assertEquals(0x80FF0000, XposedHost.layerColor(overlay, "mColor"));
		assertEquals(0f, params.buttonBrightness, 0f);

		service.switchDimFilter(false);
		service.changeSettings(0, 0, 0);
		XposedHost.idle();
		drawFrames(overlay);
		assertEquals(0, XposedHost.layerColor(overlay, "mDim"));
		assertEquals(0x80FF0000, XposedHost.layerColor(overlay, "mColor"));
		// -1 is the platform's value for no brightness override.
		assertEquals(-1f, params.buttonBrightness, 0f);

		// A full state: dim on at 200, colour off
		Messenger toOverlay = ReflectionHelpers.getField(service, "mFilterMessenger");
		toOverlay.send(Message.obtain(null, Common.MSG_FILTER_STATE, 200 << 8 | Common.FLAG_FILTER_DIM_ENABLED, 0x4000FF00));
		XposedHost.idle();
		drawFrames(overlay);
		assertEquals(55 << 24, XposedHost.layerColor(overlay, "mDim"));
		assertEquals(0x0000FF00, XposedHost.layerColor(overlay, "mColor"));

		// Switched off and on while it fades to a new colour, the colour layer ends on that colour
		service.switchColorFilter(true);
		XposedHost.idle();
		drawFrames(overlay);
		service.changeColor(0x800000FF, false);
		service.switchColorFilter(false);
		service.switchColorFilter(true);
		XposedHost.idle();
		drawFrames(overlay);
		assertEquals(0x800000FF, XposedHost.layerColor(overlay, "mColor"));
	}

	@Test
	public void fromLollipopOnTheToolboxIsReportedMissing() throws Throwable {
		XposedHost host = XposedHost.boot(false);
		// The strap is added on either SystemUI, but on Lollipop and later the hello reports no
		// toolbox.
		assertNotNull(host.strap());
		assertFalse(helloSettings(Util.getService()).isToolboxPresent());
	}

	@Test
	public void beforeLollipopTheToolboxIsPlacedAndFollowsTheService() throws Throwable {
		XposedHost host = XposedHost.boot(true);
		IFilterService service = Util.getService();
		assertTrue(helloSettings(service).isToolboxPresent());

		// The toolbox stands beside the scroll view's frame, with its widgets
		LinearLayout content = (LinearLayout) host.panel.getChildAt(0);
		ToolboxView toolbox = (ToolboxView) content.getChildAt(1);
		assertEquals(View.VISIBLE, toolbox.getVisibility());
		IWidget[] widgets = host.strap().getWidgets();
		assertTrue(widgets[0] instanceof IconWidget);
		SliderWidget slider = (SliderWidget) widgets[1];
		ToggleWidget toggle = (ToggleWidget) widgets[2];
		assertEquals(3, toolbox.getChildCount());

		service.switchDimFilter(true);
		service.changeTransparency((char) 100, false);
		XposedHost.idle();
		assertTrue(toggle.isChecked());
		// Slider progress is the offset from the minimum: 100 - DEFAULT_MIN_TRANSPARENCY.
		assertEquals(100 - Common.DEFAULT_MIN_TRANSPARENCY, slider.getProgress());
		assertEquals("100", toggle.getText().toString());

		// The widgets drive the service
		slider.onProgressChanged(slider, 20, true);
		XposedHost.idle();
		assertEquals(Common.DEFAULT_MIN_TRANSPARENCY + 20, service.getFilterTransparency());
		toggle.performClick();
		XposedHost.idle();
		assertEquals(0, service.getEnabledState() & Common.FLAG_FILTER_DIM_ENABLED);
		toggle.performLongClick();
		XposedHost.idle();
		// After the long click, the state is exactly the dim flag, so the colour filter is off and
		// the transparency is back at its default.
		assertEquals(Common.FLAG_FILTER_DIM_ENABLED, service.getEnabledState());
		assertEquals(Common.DEFAULT_TRANSPARENCY, service.getFilterTransparency());
	}

	@Test
	public void iconLongPressOpensTheApp() throws Throwable {
		XposedHost host = XposedHost.boot(true);
		View icon = (View) host.strap().getWidgets()[0];
		long now = SystemClock.uptimeMillis();
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Advancing past the long-press timeout lets the pending long press fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ScreenFilterActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void toolboxSettingsShowHideAndColourIt() throws Throwable {
		savePrefs(Common.SETTING_TOOLBOX, false);
		XposedHost host = XposedHost.boot(true, true);
		IFilterService service = Util.getService();
		ViewGroup content = (ViewGroup) host.panel.getChildAt(0);
		ToolboxView toolbox = (ToolboxView) content.getChildAt(1);
		ToggleButton toggle = (ToggleButton) host.strap().getWidgets()[2];
		// In a FrameLayout, the view below the toolbox makes room only while the toolbox shows
		FrameLayout.LayoutParams below = (FrameLayout.LayoutParams) content.getChildAt(2).getLayoutParams();
		assertEquals(View.GONE, toolbox.getVisibility());
		assertEquals(0, below.topMargin);

		// With the hide flag, the toolbox stays hidden while no filter is on; the tint 0x0000FF
		// comes back opaque as the toggle's text colour 0xFF0000FF.
		service.changeSettings(Common.FLAG_FILTER_TOOLBOX | Common.FLAG_FILTER_TOOLBOX_HIDE
				| Common.FLAG_FILTER_TOOLBOX_BG | Common.FLAG_FILTER_TOOLBOX_TINT, 0xFF00FF00, 0x0000FF);
		XposedHost.idle();
		assertEquals(View.GONE, toolbox.getVisibility());
		assertEquals(0xFF00FF00, ((ColorDrawable) toolbox.getBackground()).getColor());
		assertEquals(0xFF0000FF, toggle.getCurrentTextColor());

		service.switchDimFilter(true);
		XposedHost.idle();
		assertEquals(View.VISIBLE, toolbox.getVisibility());
		// Once the toolbox shows, the view below gets a top margin of the toolbox's height.
		assertEquals(toolbox.getLayoutParams().height, below.topMargin);

		service.changeSettings(0, 0, 0);
		XposedHost.idle();
		assertEquals(View.GONE, toolbox.getVisibility());
	}

	@Test
	public void dumpRequestLogsTheToolboxViewTree() throws Throwable {
		XposedHost.boot(true);
		// This test expects a range of 1 to 1 to trigger the dump, which is read back from the log
		// under DumpView.TAG.
		Util.getService().changeMinMaxRange((char) 1, (char) 1);
		XposedHost.idle();
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DumpView.TAG))
			log.append(item.msg).append('\n');
		assertTrue(log.toString(), log.toString().contains("[T ToolboxView"));
		assertTrue(log.toString().contains("ScrollView"));
	}

	@Test
	public void serviceRules() throws Throwable {
		XposedHost.boot(false);
		IFilterService service = Util.getService();

		// The range: at least 5, the maximum never below the minimum, the transparency within
		service.changeMinMaxRange((char) 1, (char) 0);
		FilterSettings settings = helloSettings(service);
		assertEquals(5, settings.getMin());
		assertEquals(5, settings.getMax());
		assertEquals(5, service.getFilterTransparency());
		service.changeMinMaxRange((char) 40, (char) 200);
		// 250 is capped at the maximum 200.
		service.changeTransparency((char) 250, false);
		assertEquals(200, service.getFilterTransparency());

		// Colour alpha capped at 0x96
		service.changeColor(0xFF445566, false);
		// Alpha is capped at 0x96 while the RGB is kept.
		assertEquals(0x96445566, service.getFilterColor());

		// Save and reset use the stored defaults
		service.saveColor();
		service.saveTransparency();
		service.changeColor(0x10000000, false);
		service.changeTransparency((char) 60, false);
		service.resetColor(false);
		// Both resets bring back the values saved above, not the ones just set.
		service.resetTransparency(false);
		assertEquals(0x96445566, service.getFilterColor());
		assertEquals(200, service.getFilterTransparency());

		// Any other uid is refused
		ShadowBinder.setCallingUid(4242);
		assertRefused(() -> service.switchDimFilter(true));
		assertRefused(() -> service.saveTransparency());
		assertRefused(() -> service.changeSettings(0, 0, 0));
		assertRefused(() -> service.connectToolbox(null));
		assertRefused(() -> service.setupService(null, 1));
		// The refused switch left the dim filter off.
		assertEquals(0, service.getEnabledState());
	}

	@Test
	public void theFirstSetupCallerIsSystemUI() throws Throwable {
		XposedHost.boot(false);
		IFilterService service = Util.getService();
		int app = RuntimeEnvironment.getApplication().getApplicationInfo().uid;
		// Registered, but SystemUI has not set it up yet: none of the clients is known
		ReflectionHelpers.setField(service, "mSystemUIUid", -1);
		ReflectionHelpers.setField(service, "mActivityUid", -1);
		assertFalse(service.isServiceSetup());

		ShadowBinder.setCallingUid(1000);
		// The first setupService caller is taken as SystemUI, and its argument names the app's
		// uid.
		service.setupService(null, app);
		assertTrue(service.isServiceSetup());
		service.switchDimFilter(true);
		ShadowBinder.setCallingUid(app);
		// The app's uid may switch the filter but may neither connect a toolbox nor set the
		// service up again.
		service.switchDimFilter(false);
		assertRefused(() -> service.connectToolbox(null));
		assertRefused(() -> service.setupService(null, 2000));
	}

	private interface RemoteCall {
		void run() throws Exception;
	}

	/**
	 * Only a SecurityException passes; any other exception propagates and fails the test.
	 */
	private static void assertRefused(RemoteCall call) throws Exception {
		try {
			call.run();
			fail("call accepted from another uid");
		} catch (SecurityException expected) {
			// Refused
		}
	}
}
