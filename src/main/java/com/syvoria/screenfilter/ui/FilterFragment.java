/*
 * Binds the filter settings screen (on/off switches, transparency and color-intensity seek bars,
 * color swatches, reset and range buttons) to a FilterSettings object fetched from the inherited
 * callback, and forwards user edits back through that callback. onViewCreated looks up the views,
 * fetches the settings and raises mViewCreated. It then either disables everything on failure, or
 * attaches listeners and fills the widgets. The refresh methods copy settings into widgets and do
 * nothing until the view exists. Transparency progress is offset by the settings minimum, and
 * color intensity is the alpha byte of the filter color.
 */
package com.syvoria.screenfilter.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.R;
import com.syvoria.screenfilter.util.FilterSettings;
import com.syvoria.screenfilter.util.Util;
import com.syvoria.screenfilter.view.ColorView;

/**
 * The filter parameters fragment.
 */
public class FilterFragment extends BaseFragment
		implements View.OnClickListener, View.OnLongClickListener,
		           CompoundButton.OnCheckedChangeListener,
		           SeekBar.OnSeekBarChangeListener,
		           IFilterFragment {

	/**
	 * Guards the refresh methods and onFailure, which the host may call before the view fields are
	 * assigned; it is set once in onViewCreated and never cleared here.
	 */
	private boolean mViewCreated;
	/**
	 * Shared settings read by every handler; the fragment itself writes only the default
	 * transparency and default color.
	 */
	private FilterSettings mSettings;

	private SeekBar sbTransparency;
	private TextView tvTransparency;
	private SeekBar sbColorIntensity;
	private TextView tvColorIntensity;
	private TextView tvColor;
	private TextView tvDefaultColor;
	private Button bSetDefaultColor;
	private ColorView cvSetColor;
	private ColorView cvDefaultColor;
	private TextView tvDefault;
	private Button bSetDefault;
	private Button bSetRange;
	private Switch sEnable;
	private Switch sEnableColor;
	private TextView tvMin;
	private TextView tvMax;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.filter_settings_fragment, container, false);
	}

	// Executed after onCreateView
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		sbTransparency = (SeekBar) v.findViewById(R.id.sbTransparency);
		tvTransparency = (TextView) v.findViewById(R.id.tvTransparency);
		sbColorIntensity = (SeekBar) v.findViewById(R.id.sbColorIntensity);
		tvColorIntensity = (TextView) v.findViewById(R.id.tvColorIntensity);
		tvColor = (TextView) v.findViewById(R.id.tvColor);
		tvDefaultColor = (TextView) v.findViewById(R.id.tvDefaultColor);
		bSetDefaultColor = (Button) v.findViewById(R.id.bSetDefaultColor);
		cvSetColor = (ColorView) v.findViewById(R.id.cvSetColor);
		cvDefaultColor = (ColorView) v.findViewById(R.id.cvDefaultColor);
		tvDefault = (TextView) v.findViewById(R.id.tvDefault);
		bSetDefault = (Button) v.findViewById(R.id.bSetDefault);
		bSetRange = (Button) v.findViewById(R.id.bSetRange);
		sEnable = (Switch) v.findViewById(R.id.sEnable);
		sEnableColor = (Switch) v.findViewById(R.id.sEnableColor);
		tvMin = (TextView) v.findViewById(R.id.tvMin);
		tvMax = (TextView) v.findViewById(R.id.tvMax);

		// Color intensity (alpha of the filter color): 0 to 150
		sbColorIntensity.setMax(Common.COLOR_ALPHA_MAX);

		// Settings must be fetched before the flag is raised, since every method guarded by
		// mViewCreated reads mSettings.
		mSettings = mCallback.getSettings();
		mViewCreated = true;

		// On failure no listeners are attached, so onFailure only has inputs left to disable.
		if (mSettings.isFailed()) {
			onFailure();
		} else {
			// Listeners
			sEnable.setOnCheckedChangeListener(this);
			sEnableColor.setOnCheckedChangeListener(this);
			sbTransparency.setOnSeekBarChangeListener(this);
			sbColorIntensity.setOnSeekBarChangeListener(this);
			cvSetColor.setOnClickListener(this);
			bSetDefault.setOnClickListener(this);
			bSetDefault.setOnLongClickListener(this);
			bSetDefaultColor.setOnClickListener(this);
			bSetDefaultColor.setOnLongClickListener(this);
			bSetRange.setOnClickListener(this);

			// Runs after the listeners are attached, so its setChecked and setProgress calls do
			// fire the handlers. No filter change is sent, though: progress changes arrive with
			// fromUser false, and the switch handlers call the callback only when the switch
			// disagrees with the settings.
			refreshSettings();
		}
	}

	/*
	 * OnCheckedChangeListener Implementation
	 */
	@Override
	public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
		// Fires for user toggles and for programmatic setChecked in refreshEnabledState alike.
		switch (cb.getId()) {
		case R.id.sEnable: // Toggling Dim Filter
			updateDimFilterState();
			break;
			
		case R.id.sEnableColor: // Toggling Color Filter
			updateColorFilterState();
			break;
		}
	}

	/*
	 * OnClickListener Implementation
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cvSetColor: // Color selection
			ColorPickerDialog.display(getActivity(), Common.COLOR_FILTER,
					ColorPickerDialog.ColorType.FILTER, mSettings.getColor());
			break;
			
		case R.id.bSetDefault: // Setting default alpha
			// Reset to default alpha
			mCallback.resetFilterTransparency(false);
			break;
			
		case R.id.bSetDefaultColor: // Setting default color
			// Reset to default color
			mCallback.resetFilterColor(false);
			break;
			
		case R.id.bSetRange: // Range bar pop-up
			// The dialog starts from the current bounds; refreshMinMaxState rescales the seek bar
			// once they change.
			RangeDialog.display(getActivity(), mSettings.getMin(), mSettings.getMax());
			break;
		}
	}

	/*
	 * OnLongClickListener Implementation
	 */
	@Override
	public boolean onLongClick(View v) {
		// Long clicks on any other view return false, so they are not consumed.
		boolean listened = true;

		switch (v.getId()) {
		case R.id.bSetDefault: // Setting default alpha
			// Progress is relative to the minimum: with min 20 and progress 30, alpha is 50.
			char alpha = (char) (sbTransparency.getProgress() + mSettings.getMin());
			// Nothing is written when the value already equals the default. Otherwise the settings
			// object, the preference and the callback save are updated in that order.
			if (alpha != mSettings.getDefaultTransparency()) {
				mSettings.setDefaultTransparency(alpha);
				mCallback.getPrefs().edit().putInt(Common.SETTING_TRANSPARENCY, alpha).apply();
				mCallback.saveFilterTransparency();
			}
			break;
			
		case R.id.bSetDefaultColor: // Setting default color
			// The full ARGB color, including the intensity alpha, becomes the default.
			int color = mSettings.getColor();
			if (color != mSettings.getDefaultColor()) {
				mSettings.setDefaultColor(color);
				mCallback.getPrefs().edit().putInt(Common.SETTING_COLOR, color).apply();
				mCallback.saveFilterColor();
			}
			break;
			
		default:
			listened = false;
			break;
		}
		return listened;
	}

	/*
	 * OnSeekBarChangeListener Implementation
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int color;

		switch (seekBar.getId()) {
		case R.id.sbTransparency:
			char transparency = (char) (mSettings.getMin() + progress);
			tvTransparency.setText(Integer.toString(transparency));
			// The reset button is enabled only while the shown value differs from the default.
			bSetDefault.setEnabled(transparency != mSettings.getDefaultTransparency());

			// Live transparency change
			if (mSettings.isDimEnabled() && fromUser) {
				mCallback.changeFilterTransparency(transparency, true);
			}
			break;

		case R.id.sbColorIntensity:
			// Replaces the alpha byte with progress and keeps the current RGB: progress 100 (0x64)
			// on 0x80FF0000 gives 0x64FF0000.
			color = (progress & 0xFF) << 24 | (mSettings.getColor() & 0xFFFFFF);
			tvColorIntensity.setText(Integer.toString(progress));
			// The swatch previews the new intensity even while the color filter is off.
			cvSetColor.setColor(color);
			bSetDefaultColor.setEnabled(color != mSettings.getDefaultColor());

			// Live color change
			if (mSettings.isColorEnabled() && fromUser) {
				mCallback.changeFilterColor(color, true);
			}
			break;

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	/**
	 * With a filter off, no live updates were sent during the drag, so the final value goes to the
	 * callback once, on release.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Live change only if not already done
		switch (seekBar.getId()) {
		case R.id.sbTransparency:
			if (!mSettings.isDimEnabled()) {
				char transparency = (char) (seekBar.getProgress() + mSettings.getMin());
				mCallback.changeFilterTransparency(transparency, true);
			}
			break;

		case R.id.sbColorIntensity:
			if (!mSettings.isColorEnabled()) {
				int color = (seekBar.getProgress() & 0xFF) << 24 | (mSettings.getColor() & 0xFFFFFF);
				mCallback.changeFilterColor(color, true);
			}
			break;
		}
	}

	/*
	 * IFilterFragment Implementation
	 */
	@Override
	public void onFailure() { // Disabling everything
		// A no-op if called before the view exists.
		if (mViewCreated) {
			// Remove listeners
			sEnable.setOnCheckedChangeListener(null);
			sEnableColor.setOnCheckedChangeListener(null);
			sbTransparency.setOnSeekBarChangeListener(null);
			sbColorIntensity.setOnSeekBarChangeListener(null);
			cvSetColor.setOnClickListener(null);
			bSetDefault.setOnClickListener(null);
			bSetDefault.setOnLongClickListener(null);
			bSetDefaultColor.setOnClickListener(null);
			bSetDefaultColor.setOnLongClickListener(null);
			bSetRange.setOnClickListener(null);

			// Disable inputs
			sEnable.setEnabled(false);
			sEnableColor.setEnabled(false);
			sbTransparency.setEnabled(false);
			sbColorIntensity.setEnabled(false);
			cvSetColor.setEnabled(false);
			bSetDefault.setEnabled(false);
			bSetDefaultColor.setEnabled(false);
			bSetRange.setEnabled(false);
		}
	}

	@Override
	public void refreshEnabledState() {
		if (mViewCreated) {
			sEnable.setChecked(mSettings.isDimEnabled());
			sEnableColor.setChecked(mSettings.isColorEnabled());
		}
	}

	@Override
	public void refreshTransparencyState() {
		if (mViewCreated) {
			// Inverse of the handlers' offset: transparency 50 with min 20 gives progress 30.
			sbTransparency.setProgress(mSettings.getTransparency() - mSettings.getMin());
		}
	}

	@Override
	public void refreshColorState() {
		if (mViewCreated) {
			int color = mSettings.getColor();
			// The alpha byte is the intensity: 0x64FF0000 gives 100.
			int intensity = color >>> 24 & 0xFF;
			tvColor.setText(Util.generateRGBString(color));
			cvSetColor.setColor(color);
			bSetDefaultColor.setEnabled(color != mSettings.getDefaultColor());
			// This fires onProgressChanged with fromUser false, which rebuilds the same color from
			// the settings and updates the intensity label.
			sbColorIntensity.setProgress(intensity);
		}
	}

	@Override
	public void refreshMinMaxState() {
		if (mViewCreated) {
			char min = mSettings.getMin();
			char max = mSettings.getMax();
			tvMin.setText(Integer.toString(min));
			tvMax.setText(Integer.toString(max));
			// The seek bar spans max minus min; min 20 and max 200 give 180 steps. The max is set
			// before the progress so the new progress is not clamped by the old range.
			sbTransparency.setMax(max - min);
			sbTransparency.setProgress(mSettings.getTransparency() - min);
		}
	}

	@Override
	public void refreshSettings() {
		if (mViewCreated) {
			// Min/max comes before transparency so the seek bar scale is correct before its
			// progress is set.
			refreshEnabledState();
			refreshMinMaxState();
			refreshTransparencyState();
			refreshColorState();
			refreshDefaults();
		}
	}

	@Override
	public void refreshDefaults() {
		if (mViewCreated) {
			// Transparency default
			tvDefault.setText(Integer.toString(mSettings.getDefaultTransparency()));
			bSetDefault.setEnabled(mSettings.getTransparency() != mSettings.getDefaultTransparency());

			// Color default
			tvDefaultColor.setText(Util.generateAlphaRGBString(mSettings.getDefaultColor()));
			cvDefaultColor.setColor(mSettings.getDefaultColor());
			bSetDefaultColor.setEnabled(mSettings.getColor() != mSettings.getDefaultColor());
		}
	}

	/*
	 * Inner methods
	 */
	private void updateDimFilterState() {
		// Calls switchDimFilter only when the switch disagrees with the settings, so
		// refresh-driven setChecked never re-sends the state.
		bSetDefault.setEnabled(mSettings.getTransparency() != mSettings.getDefaultTransparency());
		if (mSettings.isDimEnabled() != sEnable.isChecked()) {
			mCallback.switchDimFilter(sEnable.isChecked());
		}
	}

	private void updateColorFilterState() {
		// Same pattern as the dim filter: the callback is called only on a real change.
		bSetDefaultColor.setEnabled(mSettings.getColor() != mSettings.getDefaultColor());
		if (mSettings.isColorEnabled() != sEnableColor.isChecked()) {
			mCallback.switchColorFilter(sEnableColor.isChecked());
		}
	}
}
