/*
 * Plays a plug-in host, a launcher and broadcast senders against the booted filter service. It
 * starts LocaleEditActivity and ShortcutActivity with intents and reads their result intents. It
 * also sends broadcasts to the app's own package, then reads the service state. bundle builds
 * extras from alternating keys and values. send limits a broadcast to this package and idles so
 * the receiver has run. logged looks for an exact message under the receiver's log tag. Failure
 * cases turn the service off, change its uid field or register a proxy that reports another
 * version.
 */
package com.syvoria.screenfilter.util;

import static com.syvoria.screenfilter.ui.ColorPickerTest.dialog;
import static com.syvoria.screenfilter.ui.ColorPickerTest.typeValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.IFilterService;
import com.syvoria.screenfilter.R;
import com.syvoria.screenfilter.XposedHost;
import com.syvoria.screenfilter.ui.ColorPickerTest;
import com.syvoria.screenfilter.ui.LocaleEditActivity;
import com.syvoria.screenfilter.ui.ShortcutActivity;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Locale/Tasker plug-in, the broadcasts and the shortcuts, on a system booted by the host
 * example. The host (Locale, the launcher) is played by starting the activity or sending the
 * broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {

	/**
	 * Action names and the bundle extra key of the plug-in protocol, which the tests send as the
	 * host would.
	 */
	private static final String EDIT = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";
	private static final String FIRE = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
	private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";

	/**
	 * Boots without the toolbox and returns the service that the receivers and activities talk to.
	 */
	private static IFilterService boot() throws Throwable {
		XposedHost.boot(false);
		return Util.getService();
	}

	private static void send(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage keeps the broadcast inside this app. The idle lets the receiver and its
		// service calls finish.
		app.sendBroadcast(intent.setPackage(app.getPackageName()));
		XposedHost.idle();
	}

	private static Intent fire(Bundle bundle) {
		return new Intent(FIRE).putExtra(BUNDLE, bundle);
	}

	/**
	 * Takes key, value pairs, keys at even indices. Boolean and String values keep their type and
	 * anything else is cast to Integer, so a Long throws ClassCastException, and an odd count runs
	 * past the array.
	 */
	private static Bundle bundle(Object... keysAndValues) {
		Bundle b = new Bundle();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (keysAndValues[i + 1] instanceof Boolean)
				b.putBoolean((String) keysAndValues[i], (Boolean) keysAndValues[i + 1]);
			else if (keysAndValues[i + 1] instanceof String)
				b.putString((String) keysAndValues[i], (String) keysAndValues[i + 1]);
			else
				b.putInt((String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
		}
		return b;
	}

	@Test
	public void editorSavesABundleThatShowsAgain() throws Throwable {
		boot();
		LocaleEditActivity editor = Robolectric.buildActivity(LocaleEditActivity.class, new Intent(EDIT)).setup().get();
		Spinner dim = (Spinner) editor.findViewById(R.id.sDim);
		Spinner color = (Spinner) editor.findViewById(R.id.sColor);
		// A new editor has no dim choice selected (id -1), and the custom dim box is disabled.
		assertEquals(-1, dim.getSelectedItemId());
		assertFalse(editor.findViewById(R.id.cbCustomDim).isEnabled());

		// Spinner positions: the bundle later saves dim position 3 as FILTER_DIM 1 and colour
		// position 2 as FILTER_COLOR 2.
		dim.setSelection(3);
		color.setSelection(2);
		XposedHost.idle();
		editor.findViewById(R.id.cbCustomDim).performClick();
		editor.findViewById(R.id.cbCustomColor).performClick();
		((SeekBar) editor.findViewById(R.id.sbTransparency)).setProgress(30);
		((SeekBar) editor.findViewById(R.id.sbColorIntensity)).setProgress(64);
		editor.findViewById(R.id.cvSetColor).performClick();
		View picker = dialog(editor, ColorPickerTest.PICKER);
		typeValue(editor, picker, R.id.tvHex2, "ff8800");
		picker.findViewById(R.id.bOk).performClick();
		XposedHost.idle();
		assertEquals("#FF8800", ((TextView) editor.findViewById(R.id.tvColor)).getText().toString());

		shadowOf(editor).clickMenuItem(R.id.menu_save);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		Intent result = shadowOf(editor).getResultIntent();
		Bundle saved = result.getBundleExtra(BUNDLE);
		assertEquals(1, saved.getInt(Common.BUNDLE_EXTRA_FILTER_DIM));
		// Progress 30 is saved as 80, an offset of 50. Intensity 64 = 0x40 becomes the alpha of
		// the picked FF8800.
		assertEquals(80, saved.getInt(Common.BUNDLE_EXTRA_TRANSPARENCY));
		assertEquals(2, saved.getInt(Common.BUNDLE_EXTRA_FILTER_COLOR));
		assertEquals(0x40FF8800, saved.getInt(Common.BUNDLE_EXTRA_COLOR));
		// The link key is left out while cbLinkState is unchecked. The version key marks the
		// bundle format as 2.
		assertFalse(saved.containsKey(Common.BUNDLE_EXTRA_FILTER_LINK));
		assertEquals(2, saved.getInt(Common.BUNDLE_EXTRA_VERSION));
		// The blurb gives transparency, then intensity and colour, then the dim and colour actions
		// in brackets.
		assertEquals("80 - 64 #FF8800 [Enable | Toggle]", result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));

		// The saved bundle shows again
		editor = Robolectric.buildActivity(LocaleEditActivity.class, new Intent(EDIT).putExtra(BUNDLE, saved)).setup().get();
		// Opened with the saved bundle, the editor restores both spinners, the custom box and both
		// values.
		assertEquals(3, ((Spinner) editor.findViewById(R.id.sDim)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) editor.findViewById(R.id.sColor)).getSelectedItemPosition());
		assertTrue(((CheckBox) editor.findViewById(R.id.cbCustomDim)).isChecked());
		assertEquals("80", ((TextView) editor.findViewById(R.id.tvTransparency)).getText().toString());
		assertEquals(64, ((SeekBar) editor.findViewById(R.id.sbColorIntensity)).getProgress());

		shadowOf(editor).clickMenuItem(R.id.menu_cancel);
		// Cancel sets RESULT_CANCELED and finishes the editor.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void linkedEditorMirrorsTheDimState() throws Throwable {
		boot();
		LocaleEditActivity editor = Robolectric.buildActivity(LocaleEditActivity.class, new Intent(EDIT)).setup().get();
		// Linked, the colour spinner is disabled and follows the dim spinner. The blurb then names
		// a single action.
		editor.findViewById(R.id.cbLinkState).performClick();
		assertFalse(editor.findViewById(R.id.sColor).isEnabled());
		((Spinner) editor.findViewById(R.id.sDim)).setSelection(2);
		XposedHost.idle();
		assertEquals(2, ((Spinner) editor.findViewById(R.id.sColor)).getSelectedItemPosition());
		shadowOf(editor).clickMenuItem(R.id.menu_save);
		Bundle saved = shadowOf(editor).getResultIntent().getBundleExtra(BUNDLE);
		assertTrue(saved.getBoolean(Common.BUNDLE_EXTRA_FILTER_LINK));
		assertEquals("[Toggle]", shadowOf(editor).getResultIntent().getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
	}

	@Test
	public void fireSettingAppliesVersionTwoAndVersionOneBundles() throws Throwable {
		IFilterService service = boot();
		send(fire(bundle("FILTER_DIM", 1, "TRANSPARENCY", 80, "FILTER_COLOR", 2, "COLOR", 0x40FF8800, "VERSION", 2)));
		// 3 is the dim flag plus the colour flag, as the broadcast test shows: dim 1 turned dim
		// on, and colour 2 turned colour on from off.
		assertEquals(3, service.getEnabledState());
		assertEquals(80, service.getFilterTransparency());
		assertEquals(0x40FF8800, service.getFilterColor());

		send(fire(bundle("FILTER_DIM", 0, "FILTER_COLOR", 2, "VERSION", 2)));
		// Dim 0 with colour 2 takes both off again.
		assertEquals(0, service.getEnabledState());

		// Version 1: the colour's alpha is the dim level
		send(fire(bundle("com.syvoria.screenfilter.FILTER_STATE", 1, "com.syvoria.screenfilter.FILTER_COLOR", 0x40000000)));
		assertEquals(Common.FLAG_FILTER_DIM_ENABLED, service.getEnabledState());
		assertEquals(191, service.getFilterTransparency());
		send(fire(bundle("com.syvoria.screenfilter.FILTER_STATE", 2)));
		assertEquals(0, service.getEnabledState());
		// Enable without its colour does nothing
		send(fire(bundle("com.syvoria.screenfilter.FILTER_STATE", 1)));
		// Filter state 1 without a colour leaves the state at 0.
		assertEquals(0, service.getEnabledState());
	}

	@Test
	public void broadcastsEnableDisableAndToggle() throws Throwable {
		IFilterService service = boot();
		send(new Intent(Common.INTENT_ENABLE));
		assertEquals(Common.FLAG_FILTER_DIM_ENABLED, service.getEnabledState());
		// A bare enable turns dim on at the default transparency.
		assertEquals(Common.DEFAULT_TRANSPARENCY, service.getFilterTransparency());
		// Enable with a value applies it to the filter already on
		send(new Intent(Common.INTENT_ENABLE).putExtra("FILTER_DIM", true).putExtra("TRANSPARENCY", 90)
				.putExtra("FILTER_COLOR", 1).putExtra("COLOR", 0x30FF0000));
		// A second enable with values applies them and adds the colour filter, giving 3.
		assertEquals(3, service.getEnabledState());
		assertEquals(90, service.getFilterTransparency());
		assertEquals(0x30FF0000, service.getFilterColor());

		// Disable with FILTER_COLOR true turns off only the colour filter. The bare toggle after
		// it takes dim off too.
		send(new Intent(Common.INTENT_DISABLE).putExtra("FILTER_COLOR", true));
		assertEquals(Common.FLAG_FILTER_DIM_ENABLED, service.getEnabledState());
		send(new Intent(Common.INTENT_TOGGLE));
		assertEquals(0, service.getEnabledState());
		send(new Intent(Common.INTENT_TOGGLE).putExtra("FILTER_DIM", true).putExtra("FILTER_COLOR", true)
				.putExtra("TRANSPARENCY", 70));
		// A toggle with both flags from 0 turns both on and applies transparency 70.
		assertEquals(3, service.getEnabledState());
		assertEquals(70, service.getFilterTransparency());
	}

	@Test
	public void shortcutIsCreatedAndToggles() throws Throwable {
		IFilterService service = boot();
		Activity chooser = Robolectric.buildActivity(ShortcutActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		ListView list = (ListView) chooser.findViewById(R.id.lvList);
		// Four shortcut kinds are listed. Position 3, the last, is the linked toggle of both.
		assertEquals(4, list.getCount());
		shadowOf(list).performItemClick(3);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals(chooser.getString(R.string.toggle_both_linked), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(chooser.getResources().getResourceName(R.drawable.shortcut_toggle_both_linked), icon.resourceName);
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Common.INTENT_SHORTCUT, shortcut.getAction());
		// The shortcut intent carries the shortcut action and the current intent version.
		assertEquals(Common.INTENT_VERSION, shortcut.getIntExtra(Common.BUNDLE_EXTRA_VERSION, 0));

		// The launcher starts it: linked, the dim state drives both
		service.switchColorFilter(true);
		Activity run = Robolectric.buildActivity(ShortcutActivity.class, shortcut).setup().get();
		assertTrue(run.isFinishing());
		assertEquals(3, service.getEnabledState());
		Robolectric.buildActivity(ShortcutActivity.class, shortcut).setup();
		assertEquals(0, service.getEnabledState());

		// The BUNDLE_EXTRA_SHORTCUT extra picks another kind. TOGGLE_COLOR from 0 turns colour on,
		// and TOGGLE_BOTH then flips each filter on its own, so colour on becomes dim on.
		Robolectric.buildActivity(ShortcutActivity.class, new Intent(shortcut).putExtra(Common.BUNDLE_EXTRA_SHORTCUT, "TOGGLE_COLOR")).setup();
		assertEquals(Common.FLAG_FILTER_COLOR_ENABLED, service.getEnabledState());
		Robolectric.buildActivity(ShortcutActivity.class, new Intent(shortcut).putExtra(Common.BUNDLE_EXTRA_SHORTCUT, "TOGGLE_BOTH")).setup();
		assertEquals(Common.FLAG_FILTER_DIM_ENABLED, service.getEnabledState());
	}

	@Test
	public void withoutServiceAShortcutSaysSoAndBroadcastsAreIgnored() {
		// No module: nothing answers under the service's name, whatever an earlier test registered
		ShadowServiceManager.setServiceAvailability(Common.SERVICE_NAME, false);
		Robolectric.buildActivity(ShortcutActivity.class, new Intent(Common.INTENT_SHORTCUT)
				.putExtra(Common.BUNDLE_EXTRA_SHORTCUT, "TOGGLE_DIM")).setup();
		// The shortcut reports no_service in a toast.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_service), ShadowToast.getTextOfLatestToast());
		send(new Intent(Common.INTENT_ENABLE));
		// The broadcast is logged by the receiver and not applied.
		assertTrue(logged("Filter service not found"));
	}

	@Test
	public void unknownOrMissingIntentsAndUnreadyServicesAreIgnored() throws Throwable {
		IFilterService service = boot();
		LocaleFireReceiver receiver = new LocaleFireReceiver();
		// A null intent and an unknown action are each logged and ignored, with no exception
		// thrown.
		receiver.onReceive(RuntimeEnvironment.getApplication(), null);
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("com.syvoria.screenfilter.action.OTHER"));
		assertTrue(logged("Received empty Intent"));
		assertTrue(logged("Received unexpected Intent action: com.syvoria.screenfilter.action.OTHER"));

		// An mActivityUid of -1 makes the service count as not initialized, so the enable is
		// logged and not applied.
		ReflectionHelpers.setField(service, "mActivityUid", -1);
		send(new Intent(Common.INTENT_ENABLE));
		assertTrue(logged("Service not initialized yet..."));
		assertEquals(0, service.getEnabledState());

		// A service of another version, as left by an older module until the next reboot
		ShadowServiceManager.addBinderService(Common.SERVICE_NAME, IFilterService.class, (IFilterService) Proxy.newProxyInstance(
				IFilterService.class.getClassLoader(), new Class<?>[] { IFilterService.class },
				(proxy, method, args) -> method.getName().equals("getVersion") ? "1.4.0" : method.invoke(service, args)));
		// Sets the uid back to the app's own, so the proxy's version is the only difference left.
		ReflectionHelpers.setField(service, "mActivityUid", RuntimeEnvironment.getApplication().getApplicationInfo().uid);
		send(new Intent(Common.INTENT_ENABLE));
		assertTrue(logged("Service version mismatch, please reboot your device."));
		assertEquals(0, service.getEnabledState());
	}

	/**
	 * Exact match against the messages under the receiver's log tag.
	 */
	private static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocaleFireReceiver"))
			if (item.msg.equals(message))
				return true;
		return false;
	}

	@Test
	public void bundleUtilChecksTypes() {
		Bundle b = bundle("int", 5, "text", "5", "bool", true, "zero", 0);
		// getInt returns null for a key holding another type, a missing key or a null bundle.
		assertEquals(Integer.valueOf(5), BundleUtil.getInt(b, "int", true));
		assertNull(BundleUtil.getInt(b, "text", true));
		assertNull(BundleUtil.getInt(b, "missing", true));
		assertNull(BundleUtil.getInt(null, "int", true));
		// getBoolean reads an int as true unless it is zero, and reads a String such as "5" as
		// true. A missing key or a null bundle give false.
		assertTrue(BundleUtil.getBoolean(b, "bool"));
		assertTrue(BundleUtil.getBoolean(b, "int"));
		assertFalse(BundleUtil.getBoolean(b, "zero"));
		assertTrue(BundleUtil.getBoolean(b, "text"));
		assertFalse(BundleUtil.getBoolean(b, "missing"));
		assertFalse(BundleUtil.getBoolean(null, "bool"));
	}
}
