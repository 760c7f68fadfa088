/*
 * Opens ColorPickerDialog from the Filters tab and from the toolbox background setting, and checks
 * that hex, hue, temperature and alpha entries reach the service or the preferences. The tests
 * also check that cancel discards them, and how the number dialog checks typed text. The public
 * static helpers are shared with AppTest and PluginTest. dialog idles, then finds a DialogFragment
 * by tag. typeValue goes through the number dialog that a tapped value opens. open starts the main
 * screen, and press taps a ValueBar.
 */
package com.syvoria.screenfilter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.IFilterService;
import com.syvoria.screenfilter.R;
import com.syvoria.screenfilter.XposedHost;
import com.syvoria.screenfilter.util.Util;
import com.syvoria.screenfilter.view.ValueBar;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * ColorPickerDialog, opened from the screens that use it.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

	/**
	 * Fragment tag of the picker: its class name.
	 */
	public static final String PICKER = ColorPickerDialog.class.getName();
	/**
	 * Tag of the number entry dialog that a tapped picker value opens.
	 */
	static final String NUMBER = "NumberInputDialog";

	/** The dialog that the activity shows under that tag, its views laid out. */
	public static View dialog(Activity activity, String tag) {
		// Idles first, so a dialog requested just before has been added when it is looked up.
		XposedHost.idle();
		DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
		// Null when no fragment has the tag or its dialog is not created, which lets tests assert
		// that a dialog closed.
		return fragment == null || fragment.getDialog() == null ? null : fragment.getDialog().getWindow().getDecorView();
	}

	/** Taps a value of the picker, types text in the number dialog that opens, and answers OK. */
	public static void typeValue(Activity activity, View picker, int id, String text) {
		// Opens the number dialog through the tapped view, replaces its text and confirms. The
		// last idle lets the picker take the value.
		picker.findViewById(id).performClick();
		View input = dialog(activity, NUMBER);
		((EditText) input.findViewById(R.id.etValue)).setText(text);
		input.findViewById(R.id.bOk).performClick();
		XposedHost.idle();
	}

	/** Presses a ValueBar at a fraction of its length. */
	static void press(ValueBar bar, float fraction) {
		// The usable length leaves out halo, half the height, at each end. At width 300 and height
		// 40, fraction 1/3 gives 20 + 260 / 3 ≈ 106.7.
		float halo = bar.getHeight() / 2f;
		float x = halo + (bar.getWidth() - 2 * halo) * fraction;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, halo, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, halo, 0));
	}

	/** Opens the main screen on the system that the host example booted. */
	public static ScreenFilterActivity open() {
		// setupActivity runs creation through resume and makes the activity visible. The idle lets
		// the start-up service calls finish.
		ScreenFilterActivity activity = Robolectric.setupActivity(ScreenFilterActivity.class);
		XposedHost.idle();
		return activity;
	}

	/** Boots, opens the main screen and, from its Filters tab, the colour picker. */
	private static ScreenFilterActivity openFilterPicker() throws Throwable {
		XposedHost.boot(false);
		ScreenFilterActivity activity = open();
		activity.findViewById(R.id.cvSetColor).performClick();
		return activity;
	}

	@Test
	public void filterColourTakesThePickedHueAndTypedHexAndKeepsItsIntensity() throws Throwable {
		XposedHost.boot(false);
		IFilterService service = Util.getService();
		// Alpha 0x80 set before opening. Picking a colour must keep it.
		service.changeColor(0x80112233, false);
		ScreenFilterActivity activity = open();

		activity.findViewById(R.id.cvSetColor).performClick();
		View picker = dialog(activity, PICKER);
		// For the filter colour, the picker shows the temperature row and hides the alpha row.
		assertEquals(View.VISIBLE, picker.findViewById(R.id.trTemperature).getVisibility());
		assertEquals(View.GONE, picker.findViewById(R.id.trAlpha).getVisibility());
		// tvHex1 shows the colour as it was before editing, and tvHex2 the new one.
		assertEquals("#112233", ((TextView) picker.findViewById(R.id.tvHex1)).getText().toString());

		typeValue(activity, picker, R.id.tvHex2, "ff0000");
		assertEquals("#FF0000", ((TextView) picker.findViewById(R.id.tvHex2)).getText().toString());
		assertEquals("255", ((TextView) picker.findViewById(R.id.tvRed)).getText().toString());
		ValueBar hue = (ValueBar) picker.findViewById(R.id.vbHue);
		assertTrue(hue.getWidth() > 0);
		// A third of the hue bar is about 120 degrees. The tolerance of 2 absorbs pixel rounding.
		press(hue, 1 / 3f);
		assertEquals(120f, hue.getValue(), 2f);
		// Expected RGB, built from the hue read back at full saturation and value and masked to 24
		// bits.
		int rgb = Color.HSVToColor(new float[] { hue.getValue(), 1f, 1f }) & 0xFFFFFF;
		assertEquals(Util.generateRGBString(rgb), ((TextView) picker.findViewById(R.id.tvHex2)).getText().toString());

		picker.findViewById(R.id.bOk).performClick();
		XposedHost.idle();
		// The picked RGB keeps the 0x80 alpha it had, and the picker closes on OK.
		assertEquals(0x80000000 | rgb, service.getFilterColor());
		assertEquals(Util.generateRGBString(rgb), ((TextView) activity.findViewById(R.id.tvColor)).getText().toString());
		assertEquals(null, dialog(activity, PICKER));
	}

	@Test
	public void temperatureBarSetsTheColourFromTheBlackBody() throws Throwable {
		ScreenFilterActivity activity = openFilterPicker();
		View picker = dialog(activity, PICKER);
		// Typing 3200 sets tvHex2 to Util.getRGBfromTemperature(3200).
		typeValue(activity, picker, R.id.tvTemperature, "3200");
		assertEquals(Util.generateRGBString(Util.getRGBfromTemperature(3200)),
				((TextView) picker.findViewById(R.id.tvHex2)).getText().toString());
		assertEquals("3200", ((TextView) picker.findViewById(R.id.tvTemperature)).getText().toString());
		// The bar's far end sets 6600, shown as #FFF9FD.
		press((ValueBar) picker.findViewById(R.id.vbTemperature), 1f);
		assertEquals("#FFF9FD", ((TextView) picker.findViewById(R.id.tvHex2)).getText().toString());
		assertEquals("6600", ((TextView) picker.findViewById(R.id.tvTemperature)).getText().toString());
	}

	@Test
	public void toolboxBackgroundTakesThePickedAlpha() throws Throwable {
		XposedHost host = XposedHost.boot(true);
		ScreenFilterActivity activity = open();
		activity.findViewById(R.id.cvToolboxBG).performClick();
		View picker = dialog(activity, PICKER);
		// For the toolbox background the rows swap: temperature hidden, alpha shown.
		assertEquals(View.GONE, picker.findViewById(R.id.trTemperature).getVisibility());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.trAlpha).getVisibility());

		// Alpha 128 = 0x80 with blue 255 gives 0x800000FF, which is stored and becomes the
		// toolbox's background colour.
		typeValue(activity, picker, R.id.tvAlpha, "128");
		typeValue(activity, picker, R.id.llBlue, "255");
		picker.findViewById(R.id.bOk).performClick();
		XposedHost.idle();
		assertEquals(0x800000FF, activity.getSharedPreferences(Common.PREFERENCE_FILE, Context.MODE_PRIVATE)
				.getInt(Common.SETTING_TOOLBOX_BG, 0));
		View toolbox = ((ViewGroup) host.panel.getChildAt(0)).getChildAt(1);
		assertEquals(0x800000FF, ((ColorDrawable) toolbox.getBackground()).getColor());
	}

	@Test
	public void cancelChangesNothing() throws Throwable {
		ScreenFilterActivity activity = openFilterPicker();
		View picker = dialog(activity, PICKER);
		typeValue(activity, picker, R.id.tvHex2, "00ff00");
		// Cancel after typing leaves the service at Common.DEFAULT_COLOR and closes the picker.
		picker.findViewById(R.id.bCancel).performClick();
		XposedHost.idle();
		assertEquals(Common.DEFAULT_COLOR, Util.getService().getFilterColor());
		assertEquals(null, dialog(activity, PICKER));
	}

	@Test
	public void decimalCommaValueIsTakenWhereTheLocaleUsesIt() throws Throwable {
		// Saved so the finally block restores the JVM-wide default for later tests.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			ScreenFilterActivity activity = openFilterPicker();
			// tvValue opens the number dialog formatted for the locale, so the German locale shows
			// 0,000.
			dialog(activity, PICKER).findViewById(R.id.tvValue).performClick();
			View input = dialog(activity, NUMBER);
			EditText value = (EditText) input.findViewById(R.id.etValue);
			assertEquals("0,000", value.getText().toString());
			// A comma decimal parses under this locale, so OK becomes enabled.
			value.setText("0,500");
			assertTrue(input.findViewById(R.id.bOk).isEnabled());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void emptyOrOutOfRangeTextLeavesOkDisabled() throws Throwable {
		ScreenFilterActivity activity = openFilterPicker();
		dialog(activity, PICKER).findViewById(R.id.tvHex2).performClick();
		View input = dialog(activity, NUMBER);
		EditText value = (EditText) input.findViewById(R.id.etValue);
		View ok = input.findViewById(R.id.bOk);
		// For the hex field, empty text, a number above ffffff and non-hex text each leave OK
		// disabled. ffffff enables it.
		value.setText("");
		assertFalse(ok.isEnabled());
		value.setText("1000000");
		assertFalse(ok.isEnabled());
		value.setText("xyz");
		assertFalse(ok.isEnabled());
		value.setText("ffffff");
		assertTrue(ok.isEnabled());
	}
}
