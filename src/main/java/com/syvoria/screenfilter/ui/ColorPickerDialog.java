/*
 * Edits one colour, held as the ARGB int mNewColor with its hue, saturation and value mirrored in
 * mHsv. A change comes either from a dragged bar (onValueChanged) or from a typed number
 * (onNumberInput, fed by the input dialogs that onClick opens). Either way it goes through setRGB,
 * setHSV or setAlpha, which keep mNewColor and mHsv in step and leave the other part alone, and
 * then updateUI repaints the bars and texts. The id, type and colours come in the arguments from
 * display and are saved across recreation. OK hands mId and mNewColor to the hosting activity.
 */
package com.syvoria.screenfilter.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.R;
import com.syvoria.screenfilter.util.Util;
import com.syvoria.screenfilter.view.ColorView;
import com.syvoria.screenfilter.view.ValueBar;

import java.util.Locale;

/**
 * Dialog used to pick a colour through its hue, saturation and value, its temperature (filter
 * colours) or its alpha (ARGB colours). The result goes to the activity.
 */
public class ColorPickerDialog extends DialogFragment implements View.OnClickListener,
		ValueBar.OnValueChangeListener, NumberInputDialog.OnNumberInputListener {
	/**
	 * Used by the activity to receive the picked colour.
	 */
	public interface OnColorChangedListener {
		/** Callback of the OnColorChangedListener interface. */
		public void onColorChanged(int id, int color);
	}

	/**
	 * FILTER shows the temperature row, ARGB the alpha row, RGB neither.
	 */
	public enum ColorType {
		FILTER,
		ARGB,
		RGB
	}

	private static final String TAG = ColorPickerDialog.class.getName();
	private static final String BUNDLE_ID = TAG + ".id";
	private static final String BUNDLE_TYPE = TAG + ".type";
	private static final String BUNDLE_OLD_COLOR = TAG + ".oldColor";
	private static final String BUNDLE_NEW_COLOR = TAG + ".newColor";

	/**
	 * Runs red, yellow, green, cyan, blue, magenta and back to red, so the bar's 0 and 360 ends
	 * both show red.
	 */
	private static final int[] HUE_GRADIENT = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00,
			0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };

	private ValueBar mVbTemperature;
	private ValueBar mVbHue;
	private ValueBar mVbSaturation;
	private ValueBar mVbValue;
	private ValueBar mVbAlpha;
	private TextView mTvTemperature;
	private TextView mTvHue;
	private TextView mTvSaturation;
	private TextView mTvValue;
	private TextView mTvAlpha;
	private TextView mTvRed;
	private TextView mTvGreen;
	private TextView mTvBlue;
	private TextView mTvHex2;
	private ColorView mCvColor2;
	/**
	 * Not read by the dialog, only handed back with the result.
	 */
	private int mId;
	private ColorType mType;
	/**
	 * Shown beside the new colour for comparison and never changed after onViewCreated.
	 */
	private int mOldColor;
	private int mNewColor;
	/**
	 * Hue in degrees up to 360, saturation and value up to 1, the ranges the bars get. setHSV
	 * edits one entry and derives the colour from all three without reading them back, so the
	 * other two entries stay exactly as set. For example, a hue of 200 survives while saturation
	 * is 0, even though that colour is grey.
	 */
	private final float[] mHsv = new float[3];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.color_picker_dialog, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		mVbTemperature = (ValueBar)v.findViewById(R.id.vbTemperature);
		mVbHue = (ValueBar)v.findViewById(R.id.vbHue);
		mVbSaturation = (ValueBar)v.findViewById(R.id.vbSaturation);
		mVbValue = (ValueBar)v.findViewById(R.id.vbValue);
		mVbAlpha = (ValueBar)v.findViewById(R.id.vbAlpha);
		mTvTemperature = (TextView)v.findViewById(R.id.tvTemperature);
		mTvHue = (TextView)v.findViewById(R.id.tvHue);
		mTvSaturation = (TextView)v.findViewById(R.id.tvSaturation);
		mTvValue = (TextView)v.findViewById(R.id.tvValue);
		mTvAlpha = (TextView)v.findViewById(R.id.tvAlpha);
		mTvRed = (TextView)v.findViewById(R.id.tvRed);
		mTvGreen = (TextView)v.findViewById(R.id.tvGreen);
		mTvBlue = (TextView)v.findViewById(R.id.tvBlue);
		mTvHex2 = (TextView)v.findViewById(R.id.tvHex2);
		mCvColor2 = (ColorView)v.findViewById(R.id.cvColor2);

		// Saved state wins over the arguments, so a colour picked before recreation is kept.
		if (savedInstanceState == null)
			savedInstanceState = getArguments();

		mId = savedInstanceState.getInt(BUNDLE_ID);
		// The type travels as its ordinal, so reordering the enum would map saved bundles to other
		// types.
		mType = ColorType.values()[savedInstanceState.getInt(BUNDLE_TYPE)];
		mOldColor = savedInstanceState.getInt(BUNDLE_OLD_COLOR);
		// Arguments from display carry no new colour, so a first opening starts from the old one.
		mNewColor = savedInstanceState.getInt(BUNDLE_NEW_COLOR, mOldColor);

		getDialog().setTitle(R.string.color);

		v.findViewById(R.id.trTemperature).setVisibility(mType == ColorType.FILTER ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.trAlpha).setVisibility(mType == ColorType.ARGB ? View.VISIBLE : View.GONE);
		((ColorView)v.findViewById(R.id.cvColor1)).setColor(mOldColor);
		((TextView)v.findViewById(R.id.tvHex1)).setText(Util.generateRGBString(mOldColor));

		// The temperature bar holds the offset from the lowest temperature
		mVbTemperature.setMax(Common.TEMPERATURE_MAX - Common.TEMPERATURE_MIN);
		mVbTemperature.setColorGradient(Util.generateTemperatureColorGradient());
		mVbHue.setMax(360f);
		mVbHue.setColorGradient(HUE_GRADIENT);
		mVbSaturation.setMax(1f);
		mVbValue.setMax(1f);
		mVbAlpha.setMax(255f);

		// Listeners come after setMax, which reports a value of its own
		for (ValueBar bar : new ValueBar[] { mVbTemperature, mVbHue, mVbSaturation, mVbValue, mVbAlpha })
			bar.setOnValueChangedListener(this);
		// Tapping a number opens a typed-input dialog; red, green and blue are reached through
		// their surrounding layouts rather than their texts.
		for (int id : new int[] { R.id.tvTemperature, R.id.tvHue, R.id.tvSaturation, R.id.tvValue,
				R.id.tvAlpha, R.id.llRed, R.id.llGreen, R.id.llBlue, R.id.tvHex2, R.id.bCancel, R.id.bOk })
			v.findViewById(id).setOnClickListener(this);

		// mHsv must be filled before updateUI, which reads it.
		Color.colorToHSV(mNewColor, mHsv);
		// A null changer makes updateUI set every bar.
		updateUI(null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(BUNDLE_ID, mId);
		outState.putInt(BUNDLE_TYPE, mType.ordinal());
		outState.putInt(BUNDLE_OLD_COLOR, mOldColor);
		outState.putInt(BUNDLE_NEW_COLOR, mNewColor);
	}

	@Override
	public void onValueChanged(ValueBar changer, float value) {
		switch (changer.getId()) {
		case R.id.vbTemperature:
			// The bar holds an offset, so TEMPERATURE_MIN is added back before the conversion; an
			// offset of 0 means the lowest temperature.
			setRGB(Util.getRGBfromTemperature((int)value + Common.TEMPERATURE_MIN));
			break;
		case R.id.vbHue:
			setHSV(0, value);
			break;
		case R.id.vbSaturation:
			setHSV(1, value);
			break;
		case R.id.vbValue:
			setHSV(2, value);
			break;
		case R.id.vbAlpha:
			setAlpha((int)value);
			break;
		}
		// The moved bar is passed so updateUI keeps its exact value instead of replacing it with
		// one recomputed from the colour.
		updateUI(changer);
	}

	@Override
	public void onNumberInput(int stringId, Number number) {
		// The alpha is stripped, so the channel cases below rebuild a 24-bit RGB; setRGB then puts
		// the current alpha back.
		int rgb = mNewColor & 0xFFFFFF;
		switch (stringId) {
		case R.string.temperature:
			// A typed temperature is absolute, unlike the bar's offset.
			setRGB(Util.getRGBfromTemperature(number.intValue()));
			break;
		case R.string.cp_hue:
			setHSV(0, number.floatValue());
			break;
		case R.string.cp_saturation:
			setHSV(1, number.floatValue());
			break;
		case R.string.cp_value:
			setHSV(2, number.floatValue());
			break;
		case R.string.cp_alpha:
			setAlpha(number.intValue());
			break;
		case R.string.cp_red:
			// Red 0x12 over rgb 0x345678 gives 0x120000 | 0x005678 = 0x125678.
			setRGB(number.intValue() << 16 | (rgb & 0x00FFFF));
			break;
		case R.string.cp_green:
			setRGB(number.intValue() << 8 | (rgb & 0xFF00FF));
			break;
		case R.string.cp_blue:
			setRGB(number.intValue() | (rgb & 0xFFFF00));
			break;
		case R.string.color:
			setRGB(number.intValue());
			break;
		}
		// No bar moved, so every bar is synced.
		updateUI(null);
	}

	@Override
	public void onClick(View v) {
		int rgb = mNewColor & 0xFFFFFF;
		switch (v.getId()) {
		case R.id.tvTemperature:
			// The bar's offset is turned back into a temperature for display, with TEMPERATURE_MAX
			// as the upper bound.
			NumberInputDialog.displayForInteger(this, R.string.temperature, NumberInputDialog.NumberType.INT,
					(int)mVbTemperature.getValue() + Common.TEMPERATURE_MIN, Common.TEMPERATURE_MAX);
			break;
		case R.id.tvHue:
			NumberInputDialog.displayForFloat(this, R.string.cp_hue, mHsv[0], 360f);
			break;
		case R.id.tvSaturation:
			NumberInputDialog.displayForFloat(this, R.string.cp_saturation, mHsv[1], 1f);
			break;
		case R.id.tvValue:
			NumberInputDialog.displayForFloat(this, R.string.cp_value, mHsv[2], 1f);
			break;
		case R.id.tvAlpha:
			// The unsigned shift reads alpha 0xFF as 255 rather than -1.
			NumberInputDialog.displayForInteger(this, R.string.cp_alpha, NumberInputDialog.NumberType.INT, mNewColor >>> 24, 255);
			break;
		case R.id.llRed:
			// rgb has no alpha, so the shift alone gives the red byte.
			NumberInputDialog.displayForInteger(this, R.string.cp_red, NumberInputDialog.NumberType.INT, rgb >> 16, 255);
			break;
		case R.id.llGreen:
			NumberInputDialog.displayForInteger(this, R.string.cp_green, NumberInputDialog.NumberType.INT, (rgb >> 8) & 0xFF, 255);
			break;
		case R.id.llBlue:
			NumberInputDialog.displayForInteger(this, R.string.cp_blue, NumberInputDialog.NumberType.INT, rgb & 0xFF, 255);
			break;
		case R.id.tvHex2:
			// Edits the 24-bit RGB in hex; the answer comes back through the R.string.color case,
			// which keeps the alpha.
			NumberInputDialog.displayForInteger(this, R.string.color, NumberInputDialog.NumberType.INT_HEX, rgb, 0xFFFFFF);
			break;
		case R.id.bCancel:
			dismiss();
			break;
		case R.id.bOk:
			((OnColorChangedListener)getActivity()).onColorChanged(mId, mNewColor);
			dismiss();
			break;
		}
	}

	/**
	 * Replaces the red, green and blue of the new colour, and its HSV; its alpha stays.
	 */
	private void setRGB(int rgb) {
		// 0x80112233 with rgb 0xFFAABBCC gives 0x80AABBCC, since the top byte of rgb is ignored;
		// the HSV is then recomputed from the result.
		mNewColor = (mNewColor & 0xFF000000) | (rgb & 0xFFFFFF);
		Color.colorToHSV(mNewColor, mHsv);
	}

	/**
	 * Sets one of hue, saturation and value (index 0, 1, 2); the others keep theirs, and so does
	 * the alpha.
	 */
	private void setHSV(int index, float value) {
		mHsv[index] = value;
		// HSVToColor's own alpha is dropped and the current one kept.
		mNewColor = (mNewColor & 0xFF000000) | (Color.HSVToColor(mHsv) & 0xFFFFFF);
	}

	private void setAlpha(int alpha) {
		// Alpha 0x40 on 0x80112233 gives 0x40112233.
		mNewColor = alpha << 24 | (mNewColor & 0xFFFFFF);
	}

	/**
	 * Brings every bar but the moved one, and every text, in line with the new colour.
	 */
	private void updateUI(ValueBar changer) {
		// The colour is converted to a temperature by Util and stored as an offset from
		// TEMPERATURE_MIN.
		if (changer != mVbTemperature)
			mVbTemperature.setValue(Util.getTemperatureFromRGB(mNewColor) - Common.TEMPERATURE_MIN);
		if (changer != mVbHue)
			mVbHue.setValue(mHsv[0]);
		if (changer != mVbSaturation)
			mVbSaturation.setValue(mHsv[1]);
		if (changer != mVbValue)
			mVbValue.setValue(mHsv[2]);
		if (changer != mVbAlpha)
			mVbAlpha.setValue(mNewColor >>> 24);

		Locale l = Locale.getDefault();
		// The text is read back from the bar rather than recomputed, so after a drag it shows the
		// dragged value.
		mTvTemperature.setText(String.valueOf((int)mVbTemperature.getValue() + Common.TEMPERATURE_MIN));
		// Hue is shown in whole degrees, saturation and value with two decimals, using the default
		// locale's separator.
		mTvHue.setText(String.format(l, "%.0f", mHsv[0]));
		mTvSaturation.setText(String.format(l, "%.2f", mHsv[1]));
		mTvValue.setText(String.format(l, "%.2f", mHsv[2]));
		mTvAlpha.setText(String.valueOf(mNewColor >>> 24));
		mTvRed.setText(String.valueOf((mNewColor >> 16) & 0xFF));
		mTvGreen.setText(String.valueOf((mNewColor >> 8) & 0xFF));
		mTvBlue.setText(String.valueOf(mNewColor & 0xFF));
		mTvHex2.setText(Util.generateRGBString(mNewColor));
		mCvColor2.setColor(mNewColor);
	}

	/**
	 * Display an instance of ColorPickerDialog.
	 * @param activity Enclosing activity, implementing OnColorChangedListener
	 * @param id Identifier handed back with the colour
	 * @param type Kind of colour picked
	 * @param color Colour the dialog opens with
	 */
	public static void display(Activity activity, int id, ColorType type, int color) {
		ColorPickerDialog d = new ColorPickerDialog();
		Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_ID, id);
		bundle.putInt(BUNDLE_TYPE, type.ordinal());
		bundle.putInt(BUNDLE_OLD_COLOR, color);
		d.setArguments(bundle);
		d.setCancelable(true);
		d.show(activity.getFragmentManager(), TAG);
	}
}
