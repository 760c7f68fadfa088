/*
 * Lets the user pick, separately for the dim filter and the colour filter, whether a plug-in
 * action leaves the filter unchanged, disables, toggles or enables it, with an optional custom
 * transparency and ARGB colour, and returns the choice as a result bundle plus a short summary
 * text. onCreate reads the transparency bounds from shared preferences and, on first start, seeds
 * the widgets from preferences overridden by any incoming bundle. onResume brings visibility and
 * enabled states in line with the widgets before attaching the listeners. The save menu item then
 * reads everything back out of the widgets. mColor is the one value no view holds, so it is shared
 * by the seek bar, colour picker callback and preview and is kept in the instance state.
 */
package com.syvoria.screenfilter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.R;
import com.syvoria.screenfilter.adapter.SimpleSpinnerAdapter;
import com.syvoria.screenfilter.util.BundleUtil;
import com.syvoria.screenfilter.util.Util;
import com.syvoria.screenfilter.view.ColorView;
import com.syvoria.screenfilter.view.FilterPreviewView;

/**
 * This is the settings Activity for the plug-in.
 */
public class LocaleEditActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialog.OnColorChangedListener {

	private static final String BUNDLE_COLOR = "color"; //$NON-NLS-1$

	/**
	 * Spinner labels in position order; StateAdapter maps position 0 to -1 ("do not change") and
	 * positions 1 to 3 to disable, toggle and enable, so this order must match it.
	 */
	private static final int[] VALUES = new int[] { R.string.donotchange, R.string.disable, R.string.toggle, R.string.enable };

	private SeekBar sbTransparency;
	private SeekBar sbColorIntensity;
	private CheckBox cbCustomDim;
	private CheckBox cbCustomColor;
	private CheckBox cbLinkState;
	private Spinner sDim;
	private Spinner sColor;
	private View llDim;
	private View llColor;
	private TextView tvTransparency;
	private TextView tvColorIntensity;
	private TextView tvColor;
	private ColorView cvColor;
	private FilterPreviewView fpPreview;
	/**
	 * Lowest selectable transparency, clamped in onCreate; the transparency seek bar is offset by
	 * it, so progress 0 means mMin.
	 */
	private int mMin;
	/**
	 * ARGB filter colour whose alpha byte always mirrors the intensity seek bar.
	 */
	private int mColor;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.locale_edit_activity);

		setTitle(R.string.app_name);

		llDim = findViewById(R.id.llDim);
		llColor = findViewById(R.id.llColor);
		cbCustomDim = (CheckBox) findViewById(R.id.cbCustomDim);
		cbCustomColor = (CheckBox) findViewById(R.id.cbCustomColor);
		cbLinkState = (CheckBox) findViewById(R.id.cbLinkState);
		sDim = (Spinner) findViewById(R.id.sDim);
		sColor = (Spinner) findViewById(R.id.sColor);
		sbTransparency = (SeekBar) findViewById(R.id.sbTransparency);
		tvTransparency = (TextView) findViewById(R.id.tvTransparency);
		sbColorIntensity = (SeekBar) findViewById(R.id.sbColorIntensity);
		tvColorIntensity = (TextView) findViewById(R.id.tvColorIntensity);
		cvColor = (ColorView) findViewById(R.id.cvSetColor);
		tvColor = (TextView) findViewById(R.id.tvColor);
		fpPreview = (FilterPreviewView) findViewById(R.id.filterPreview);

		sDim.setAdapter(new StateAdapter(this));
		sColor.setAdapter(new StateAdapter(this));

		final SharedPreferences prefs = getSharedPreferences(Common.PREFERENCE_FILE, Context.MODE_PRIVATE);
		int max = prefs.getInt(Common.SETTING_MAX_TRANSPARENCY, Common.DEFAULT_MAX_TRANSPARENCY);
		mMin = prefs.getInt(Common.SETTING_MIN_TRANSPARENCY, Common.DEFAULT_MIN_TRANSPARENCY);

		// Clamps the bounds so the seek bar range is never negative, e.g. a stored minimum of 300
		// becomes 255 and a maximum of 200 is then raised to 255, leaving a range of 0.
		if (mMin < Common.TRANSPARENCY_LOWEST) {
			mMin = Common.TRANSPARENCY_LOWEST;
		} else if (mMin > 255) {
			mMin = 255;
		}

		if (max < mMin) {
			max = mMin;
		} else if (max > 255) {
			max = 255;
		}

		// With max 230 and mMin 50 the bar runs 0..180, and progress 100 stands for transparency
		// 150.
		sbTransparency.setMax(max - mMin);
		sbColorIntensity.setMax(Common.COLOR_ALPHA_MAX);

		// After recreation the views restore their own state, so only mColor has to be read back
		// here.
		if (savedInstanceState == null) {
			firstStartInit(prefs, max);
		} else {
			mColor = savedInstanceState.getInt(BUNDLE_COLOR);
		}
	}

	/**
	 * Starts from the saved preferences and lets each value present in the host bundle override
	 * them; a custom transparency or colour being present also ticks its checkbox.
	 */
	private void firstStartInit(final SharedPreferences prefs, int max) {
		int value = prefs.getInt(Common.SETTING_TRANSPARENCY, Common.DEFAULT_TRANSPARENCY);
		int color = prefs.getInt(Common.SETTING_COLOR, Common.DEFAULT_COLOR);
		final Bundle b = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE"); //$NON-NLS-1$

		// The bundle is absent when the host creates a new action rather than editing one.
		if (b != null) {
			final Integer dim_state = BundleUtil.getInt(b, Common.BUNDLE_EXTRA_FILTER_DIM, false);
			Integer color_state = BundleUtil.getInt(b, Common.BUNDLE_EXTRA_FILTER_COLOR, false);
			final Boolean link_state = BundleUtil.getBoolean(b, Common.BUNDLE_EXTRA_FILTER_LINK);
			final Integer dim_value = BundleUtil.getInt(b, Common.BUNDLE_EXTRA_TRANSPARENCY, false);
			final Integer color_value = BundleUtil.getInt(b, Common.BUNDLE_EXTRA_COLOR, false);

			if (dim_state != null) {
				final int position = StateAdapter.stateToPosition(dim_state);
				sDim.setSelection(position);
			}

			// When the link flag is true the colour state is replaced by the dim state so both
			// spinners agree; if the dim state is missing, the colour spinner is then left at its
			// default.
			if (link_state != null) {
				if (link_state) {
					color_state = dim_state;
				}

				cbLinkState.setChecked(link_state);
			}

			if (color_state != null) {
				final int position = StateAdapter.stateToPosition(color_state);
				sColor.setSelection(position);
			}

			if (dim_value != null) {
				value = dim_value;
				cbCustomDim.setChecked(true);
			}

			if (color_value != null) {
				color = color_value;
				cbCustomColor.setChecked(true);
			}
		}

		// Clamps into [mMin, max] before shifting to seek bar units, e.g. with mMin 50 and max 230
		// a value of 20 becomes 50 and then progress 0.
		if (value > max) {
			value = max;
		} else if (value < mMin) {
			value = mMin;
		}

		value -= mMin;

		sbTransparency.setProgress(value);
		updateTransparency(value); // This doesn't happen automatically before onResume.

		mColor = color;
		// The unsigned shift yields the alpha byte as 0..255, e.g. 0x80FF0000 gives 128.
		value = color >>> 24;
		sbColorIntensity.setProgress(value);
		tvColor.setText(Util.generateRGBString(color));
		updateColorIntensity(value);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Labels and preview are not part of the views' saved state, so they are recomputed from
		// the restored progress and colour.
		updateTransparency(sbTransparency.getProgress());
		tvColor.setText(Util.generateRGBString(mColor));

		final int intensity = sbColorIntensity.getProgress();
		updateColorIntensity(intensity);
		sbColorIntensity.setProgress(intensity);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Applies visibility and enabled state straight from the current checkbox and spinner
		// values, because the listeners that would normally do it are not attached yet.
		updateCustomDim(cbCustomDim.isChecked());
		updateCustomColor(cbCustomColor.isChecked());
		updateLinkState(cbLinkState.isChecked());
		updateDimState(sDim.getSelectedItemId());
		updateColorState(sColor.getSelectedItemId());

		// Listeners are set after the views have been updated.
		setListeners(this);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// mColor lives in no view, so it must be saved explicitly or the custom colour would reset
		// on rotation.
		outState.putInt(BUNDLE_COLOR, mColor);
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.sbTransparency:
			updateTransparency(progress);
			break;
		case R.id.sbColorIntensity:
			// Update alpha value
			mColor &= 0x00ffffff;
			mColor |= (progress << 24);
			updateColorIntensity(progress);
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
		// Do nothing
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		// Do nothing
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.cvSetColor:
			// The picked colour comes back through onColorChanged tagged with COLOR_FILTER_LOCALE.
			ColorPickerDialog.display(this, Common.COLOR_FILTER_LOCALE, ColorPickerDialog.ColorType.FILTER, mColor);
			break;
		}
	}

	@Override
	public void onCheckedChanged(final CompoundButton cb, final boolean isChecked) {
		switch (cb.getId()) {
		case R.id.cbCustomDim:
			updateCustomDim(isChecked);
			break;
		case R.id.cbLinkState:
			updateLinkState(isChecked);

			// Turning linking on copies the dim selection into the now disabled colour spinner, so
			// the saved bundle cannot carry two different states.
			if (isChecked && sDim.getSelectedItemPosition() != sColor.getSelectedItemPosition()) {
				sColor.setSelection(sDim.getSelectedItemPosition(), true);
			}

			break;
		case R.id.cbCustomColor:
			updateCustomColor(isChecked);
			break;
		}
	}

	@Override
	public void onColorChanged(final int id, final int color) {
		if (id == Common.COLOR_FILTER_LOCALE) {
			// The picker's alpha is discarded and the seek bar's intensity kept, so the two
			// controls never disagree.
			mColor = (color & 0x00ffffff) | (sbColorIntensity.getProgress() << 24);
			tvColor.setText(Util.generateRGBString(color));
			cvColor.setColor(mColor);
			fpPreview.setFilterColor(mColor);
		}
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		switch (parent.getId()) {
		case R.id.sDim:
			// While linked, every dim choice is mirrored into the colour spinner.
			if (cbLinkState.isChecked()) {
				sColor.setSelection(position, true);
			}

			updateDimState(id);

			// A non-positive id also unchecks the custom-value box, and generateBundle never
			// writes a custom value for such a state.
			if (id <= 0) {
				cbCustomDim.setChecked(false);
			}

			break;
		case R.id.sColor:
			updateColorState(id);

			if (id <= 0) {
				cbCustomColor.setChecked(false);
			}

			break;
		}
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
		// NO OP
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.locale_edit, menu);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		// Cancel returns RESULT_CANCELED; save returns the bundle and blurb extras; other items
		// are passed to the superclass.
		boolean ret = true;

		switch (item.getItemId()) {
		case R.id.menu_cancel:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.menu_save:
			final Intent resultIntent = new Intent();
			resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", generateBundle()); //$NON-NLS-1$
			resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", generateBlurb()); //$NON-NLS-1$
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
			break;
		default:
			ret = super.onMenuItemSelected(featureId, item);
			break;
		}

		return ret;
	}

	private void updateTransparency(final int progress) {
		// Converts progress back to transparency; the preview gets the inverse, e.g. transparency
		// 200 gives a dim of 55.
		final int value = progress + mMin;
		tvTransparency.setText(String.valueOf(value));
		fpPreview.setFilterDim((char) (255 - value));
	}

	private void updateColorIntensity(final int progress) {
		tvColorIntensity.setText(String.valueOf(progress));
		cvColor.setColor(mColor);
		fpPreview.setFilterColor(mColor);
	}

	private void updateCustomDim(final boolean isChecked) {
		llDim.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		fpPreview.setDimEnabled(isChecked);
	}

	private void updateCustomColor(final boolean isChecked) {
		llColor.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		fpPreview.setColorEnabled(isChecked);
	}

	private void updateLinkState(final boolean isChecked) {
		sColor.setEnabled(!isChecked);
	}

	private void updateDimState(final long id) {
		cbCustomDim.setEnabled(id > 0);
	}

	private void updateColorState(final long id) {
		cbCustomColor.setEnabled(id > 0);
	}

	private void setListeners(final LocaleEditActivity l) {
		cbCustomDim.setOnCheckedChangeListener(l);
		cbCustomColor.setOnCheckedChangeListener(l);
		cbLinkState.setOnCheckedChangeListener(l);
		sDim.setOnItemSelectedListener(l);
		sColor.setOnItemSelectedListener(l);
		sbTransparency.setOnSeekBarChangeListener(l);
		sbColorIntensity.setOnSeekBarChangeListener(l);
		cvColor.setOnClickListener(l);
	}

	/**
	 * Builds the action bundle: a state of -1 ("do not change") is left out entirely, a custom
	 * value is written only for a positive state with its box ticked, the link flag only alongside
	 * a colour state, and the version key always.
	 */
	private Bundle generateBundle() {
		final Bundle resultBundle = new Bundle();
		final int dimState = (int) sDim.getSelectedItemId();
		final int colorState = (int) sColor.getSelectedItemId();

		if (dimState != -1) {
			resultBundle.putInt(Common.BUNDLE_EXTRA_FILTER_DIM, dimState);

			if (dimState > 0 && cbCustomDim.isChecked()) {
				final int transparency = sbTransparency.getProgress() + mMin;
				resultBundle.putInt(Common.BUNDLE_EXTRA_TRANSPARENCY, transparency);
			}
		}

		if (colorState != -1) {
			resultBundle.putInt(Common.BUNDLE_EXTRA_FILTER_COLOR, colorState);

			if (colorState > 0 && cbCustomColor.isChecked()) {
				resultBundle.putInt(Common.BUNDLE_EXTRA_COLOR, mColor);
			}

			if (cbLinkState.isChecked()) {
				resultBundle.putBoolean(Common.BUNDLE_EXTRA_FILTER_LINK, true);
			}
		}

		// Version of the bundle format.
		resultBundle.putInt(Common.BUNDLE_EXTRA_VERSION, Common.INTENT_VERSION);

		return resultBundle;
	}

	/**
	 * Builds a summary such as "150 - <ARGB> [enable]": the custom transparency, a dash when both
	 * custom values are shown, the custom colour, then the states in brackets.
	 */
	private String generateBlurb() {
		final StringBuilder blurb = new StringBuilder();
		final Resources res = getResources();
		final String enable = res.getString(R.string.enable);
		final String disable = res.getString(R.string.disable);
		final String toggle = res.getString(R.string.toggle);
		final String nothing = res.getString(R.string.donotchange);
		final int dimState = (int) sDim.getSelectedItemId();
		final int colorState = (int) sColor.getSelectedItemId();
		boolean dim = false;

		if (dimState != -1 && dimState > 0 && cbCustomDim.isChecked()) {
			blurb.append(sbTransparency.getProgress() + mMin);
			blurb.append(" "); //$NON-NLS-1$
			dim = true;
		}

		if (colorState != -1 && colorState > 0 && cbCustomColor.isChecked()) {
			if (dim) {
				blurb.append("- "); //$NON-NLS-1$
			}

			blurb.append(Util.generateAlphaRGBString(mColor));
			blurb.append(" "); //$NON-NLS-1$
		}

		blurb.append('[');

		// A single state is shown when both are equal and linked, or when both are "do not
		// change"; otherwise it is "dim | colour".
		if (dimState == colorState && (cbLinkState.isChecked() || dimState == -1)) {
			blurb.append(getStateString(dimState, disable, enable, toggle, nothing));
		} else {
			blurb.append(getStateString(dimState, disable, enable, toggle, nothing));
			blurb.append(" | "); //$NON-NLS-1$
			blurb.append(getStateString(colorState, disable, enable, toggle, nothing));
		}

		blurb.append(']');

		return blurb.toString();
	}

	/**
	 * Maps a bundle state to its label; any other value, including -1, gets the "do not change"
	 * text.
	 */
	private static String getStateString(final int state, final String dis, final String en, final String tog, final String def) {
		String result;

		switch (state) {
		case Common.BUNDLE_VALUE_DISABLE:
			result = dis;
			break;
		case Common.BUNDLE_VALUE_ENABLE:
			result = en;
			break;
		case Common.BUNDLE_VALUE_TOGGLE:
			result = tog;
			break;
		default:
			result = def;
			break;
		}

		return result;
	}

	/**
	 * Spinner adapter whose item ids are the bundle state values themselves, so getSelectedItemId
	 * returns the state directly; stateToPosition is the inverse and maps unknown states to
	 * position 0.
	 */
	private static class StateAdapter extends SimpleSpinnerAdapter {

		public StateAdapter(final Context ctx) {
			super(ctx, VALUES);
		}

		@Override
		public long getItemId(final int position) {
			long id;

			switch (position) {
			case 1:
				id = Common.BUNDLE_VALUE_DISABLE;
				break;
			case 2:
				id = Common.BUNDLE_VALUE_TOGGLE;
				break;
			case 3:
				id = Common.BUNDLE_VALUE_ENABLE;
				break;
			default:
				id = -1;
			}

			return id;
		}

		public static int stateToPosition(final int state) {
			int position;

			switch (state) {
			case Common.BUNDLE_VALUE_DISABLE:
				position = 1;
				break;
			case Common.BUNDLE_VALUE_TOGGLE:
				position = 2;
				break;
			case Common.BUNDLE_VALUE_ENABLE:
				position = 3;
				break;
			default:
				position = 0;
				break;
			}

			return position;
		}
	}
}
