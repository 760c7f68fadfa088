/*
 * Shows the toolbox and filter options and keeps its checkboxes and color swatches in step with a
 * FilterSettings object taken from the hosting callback. Each user change is written into that
 * object and into the callback's preferences, and then the callback is asked to update the filter
 * settings. onViewCreated binds the views and wires the debug-log checkbox and dump button. It
 * then either greys everything out through onFailure or fills the controls through
 * refreshSettings. refreshSettings detaches listeners while it loads values, so loading never runs
 * the change handlers.
 */
package com.syvoria.screenfilter.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.R;
import com.syvoria.screenfilter.util.FilterSettings;
import com.syvoria.screenfilter.view.ColorView;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ISettingsFragment {

    /**
     * Shown only when the settings report no toolbox; refreshSettings hides it otherwise.
     */
    private TextView tvNotSupported;
    private CheckBox cbShowToolbox, cbHideInactive;
    private CheckBox cbShowInNotif, cbShowInQuickSettings;
    private CheckBox cbToolboxBG;
    /**
     * Background swatch, enabled only while a background is on and, after updateToolboxVisibility,
     * the toolbox is shown.
     */
    private ColorView cvToolboxBG;
    private CheckBox cbToolboxTint;
    private ColorView cvToolboxTint;
    private CheckBox cbNoHWButtonLight;
    private CheckBox cbDebugLog;
    private Button bDumpViewHierarchy;

    /**
     * Taken from the callback in onViewCreated and changed in place by the update methods, so it
     * must be set before any handler or refresh runs.
     */
    private FilterSettings mSettings;
    /**
     * Guards onFailure and refreshSettings, which are public interface methods, against running
     * while the view fields are still null.
     */
    private boolean mViewCreated;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, since attachToRoot is false; the fragment framework adds the
        // returned view itself.
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        tvNotSupported = (TextView) v.findViewById(R.id.tvNotSupported);
        cbShowToolbox = (CheckBox) v.findViewById(R.id.cbShowToolbox);
        cbHideInactive = (CheckBox) v.findViewById(R.id.cbHideInactive);
        cbShowInNotif = (CheckBox) v.findViewById(R.id.cbShowInNotif);
        cbShowInQuickSettings = (CheckBox) v.findViewById(R.id.cbShowInQuickSettings);
        cbToolboxBG = (CheckBox) v.findViewById(R.id.cbToolboxBG);
        cvToolboxBG = (ColorView) v.findViewById(R.id.cvToolboxBG);
        cbToolboxTint = (CheckBox) v.findViewById(R.id.cbToolboxTint);
        cvToolboxTint = (ColorView) v.findViewById(R.id.cvToolboxTint);
        cbNoHWButtonLight = (CheckBox) v.findViewById(R.id.cbNoHWButtonLight);
        cbDebugLog = (CheckBox) v.findViewById(R.id.cbDebugLog);
        bDumpViewHierarchy = (Button) v.findViewById(R.id.bDumpViewHierarchy);

        // Must come before both branches below, which read mSettings.
        mSettings = mCallback.getSettings();

        // Set before onFailure or refreshSettings runs so that their guards let them through.
        mViewCreated = true;

        // Debug logging is read from preferences rather than mSettings and is wired before the
        // failure check, so it stays usable even when the settings failed.
        boolean debugLog = mCallback.getPrefs().getBoolean(Common.SETTING_DEBUG_LOG, Common.DEFAULT_DEBUG_LOG);
        cbDebugLog.setChecked(debugLog);
        cbDebugLog.setOnCheckedChangeListener(this);
        bDumpViewHierarchy.setOnClickListener(this);

        // On failure the toolbox controls are disabled and never get their listeners.
        if (mSettings.isFailed()) {
            onFailure();
        } else {
            refreshSettings();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
        // Each case applies the value through its own update method. The debug-log case only
        // stores the preference and asks for a reboot, without touching mSettings or calling
        // updateFilterSettings.
        switch (cb.getId()) {
            case R.id.cbShowToolbox:
                // true marks a user change, so the value is persisted as well as applied to the
                // dependent controls.
                updateToolboxVisibility(isChecked, true);
                break;
            case R.id.cbHideInactive:
                updateToolboxHideInactive(isChecked);
                break;
            case R.id.cbToolboxBG:
                updateToolboxBackground(isChecked);
                break;
            case R.id.cbToolboxTint:
                updateToolboxTint(isChecked);
                break;
            case R.id.cbNoHWButtonLight:
                updateNoHWButtonLight(isChecked);
                break;
            case R.id.cbDebugLog:
                Toast.makeText(getActivity(), R.string.please_reboot, Toast.LENGTH_SHORT).show();
                mCallback.getPrefs().edit().putBoolean(Common.SETTING_DEBUG_LOG, isChecked).apply();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cvToolboxBG:
                // The background is picked with alpha (ARGB) and the tint without it (RGB), each
                // seeded with its current color from mSettings under its own Common key.
                ColorPickerDialog.display(getActivity(), Common.COLOR_TOOLBOX_BG, ColorPickerDialog.ColorType.ARGB, mSettings.getToolboxBGColor());
                break;
            case R.id.cvToolboxTint:
                ColorPickerDialog.display(getActivity(), Common.COLOR_TOOLBOX_TINT, ColorPickerDialog.ColorType.RGB, mSettings.getToolboxTintColor());
                break;
            case R.id.bDumpViewHierarchy:
                mCallback.dumpViewHierarchy();
                break;
        }
    }

    /**
     * Persists the visibility only when fromUser is true, then in both cases enables the dependent
     * controls to match. Each swatch also needs its own option on, so with the toolbox shown but
     * tint off, the tint swatch stays disabled.
     */
    private void updateToolboxVisibility(boolean isChecked, boolean fromUser) {
        if (fromUser) {
            mSettings.setToolboxVisible(isChecked);
            mCallback.getPrefs().edit().putBoolean(Common.SETTING_TOOLBOX, isChecked).apply();
            mCallback.updateFilterSettings();
        }
        cbHideInactive.setEnabled(isChecked);
        cbShowInNotif.setEnabled(isChecked);
        cbShowInQuickSettings.setEnabled(isChecked);
        cbToolboxBG.setEnabled(isChecked);
        cvToolboxBG.setEnabled(isChecked && !mSettings.isToolboxTransparent());
        cbToolboxTint.setEnabled(isChecked);
        cvToolboxTint.setEnabled(isChecked && mSettings.isToolboxTintActive());
    }

    private void updateToolboxHideInactive(boolean isChecked) {
        mSettings.setToolboxHideInactive(isChecked);
        mCallback.getPrefs().edit().putBoolean(Common.SETTING_TOOLBOX_HIDE, isChecked).apply();
        mCallback.updateFilterSettings();
    }

    /**
     * The checkbox means "background drawn", the inverse of the transparent flag, so equal values
     * mean the stored state is out of step and must flip. Example: with transparent true and the
     * box checked, transparent becomes false, SETTING_TOOLBOX_NO_BG is stored as false and the
     * swatch is enabled.
     */
    private void updateToolboxBackground(boolean isChecked) {
        if (mSettings.isToolboxTransparent() == isChecked) {
            mSettings.setToolboxTransparent(!isChecked);
            mCallback.getPrefs().edit().putBoolean(Common.SETTING_TOOLBOX_NO_BG, !isChecked).apply();
            mCallback.updateFilterSettings();
            cvToolboxBG.setEnabled(isChecked);
        }
    }

    /**
     * Writes only on a real change, so a repeated value does not trigger another
     * updateFilterSettings call.
     */
    private void updateToolboxTint(boolean isChecked) {
        if (mSettings.isToolboxTintActive() != isChecked) {
            mSettings.setToolboxTintActive(isChecked);
            mCallback.getPrefs().edit().putBoolean(Common.SETTING_TOOLBOX_TINT_A, isChecked).apply();
            mCallback.updateFilterSettings();
            cvToolboxTint.setEnabled(isChecked);
        }
    }

    /**
     * Uses the same change-only guard as the tint option; no dependent control follows this one.
     */
    private void updateNoHWButtonLight(boolean isChecked) {
        if (mSettings.isNoHWButtonLight() != isChecked) {
            mSettings.setNoHWButtonLight(isChecked);
            mCallback.getPrefs().edit().putBoolean(Common.SETTING_NO_HWB_LIGHT, isChecked).apply();
            mCallback.updateFilterSettings();
        }
    }

    @Override
    public void onFailure() {
        // Disables every control that depends on mSettings; the debug-log checkbox stays usable
        // and the not-supported text is left as it is.
        if (mViewCreated) {
            cbShowToolbox.setEnabled(false);
            cbHideInactive.setEnabled(false);
            cbShowInNotif.setEnabled(false);
            cbShowInQuickSettings.setEnabled(false);
            cbToolboxBG.setEnabled(false);
            cvToolboxBG.setEnabled(false);
            cbToolboxTint.setEnabled(false);
            cvToolboxTint.setEnabled(false);
            cbNoHWButtonLight.setEnabled(false);
            bDumpViewHierarchy.setEnabled(false);
        }
    }

    @Override
    public void refreshSettings() {
        // Loads every control from mSettings, and it can run again to resync the controls after
        // the settings change.
        if (mViewCreated) {
            // The listener is dropped before setChecked so that loading a value does not run
            // onCheckedChanged and write it back to preferences.
            cbShowToolbox.setOnCheckedChangeListener(null);
            cbShowToolbox.setChecked(mSettings.isToolboxVisible());

            cbHideInactive.setOnCheckedChangeListener(null);
            cbHideInactive.setChecked(mSettings.isToolboxHideInactive());

            cbToolboxBG.setOnCheckedChangeListener(null);
            // Checked means a background is drawn, hence the negation of the transparent flag.
            cbToolboxBG.setChecked(!mSettings.isToolboxTransparent());
            cvToolboxBG.setColor(mSettings.getToolboxBGColor());
            cvToolboxBG.setEnabled(!mSettings.isToolboxTransparent());

            cbToolboxTint.setOnCheckedChangeListener(null);
            cbToolboxTint.setChecked(mSettings.isToolboxTintActive());
            cvToolboxTint.setColor(mSettings.getToolboxTintColor());
            cvToolboxTint.setEnabled(mSettings.isToolboxTintActive());

            cbNoHWButtonLight.setOnCheckedChangeListener(null);
            cbNoHWButtonLight.setChecked(mSettings.isNoHWButtonLight());
            // This option does not depend on the toolbox, so its listener is restored in both
            // branches below.
            cbNoHWButtonLight.setOnCheckedChangeListener(this);

            // updateToolboxVisibility with fromUser false only sets enabled states from the loaded
            // values. The listeners are attached last so none of this counts as user input.
            if (mSettings.isToolboxPresent()) {
                tvNotSupported.setVisibility(View.GONE);
                updateToolboxVisibility(mSettings.isToolboxVisible(), false);
                cbShowToolbox.setOnCheckedChangeListener(this);
                cbHideInactive.setOnCheckedChangeListener(this);
                cbShowInNotif.setOnCheckedChangeListener(this);
                cbShowInQuickSettings.setOnCheckedChangeListener(this);
                cbToolboxBG.setOnCheckedChangeListener(this);
                cvToolboxBG.setOnClickListener(this);
                cbToolboxTint.setOnCheckedChangeListener(this);
                cvToolboxTint.setOnClickListener(this);
            } else {
                tvNotSupported.setVisibility(View.VISIBLE);
                cbShowToolbox.setEnabled(false);
                cbHideInactive.setEnabled(false);
                cbShowInNotif.setEnabled(false);
                cbShowInQuickSettings.setEnabled(false);
                cbToolboxBG.setEnabled(false);
                cvToolboxBG.setEnabled(false);
                cbToolboxTint.setEnabled(false);
                cvToolboxTint.setEnabled(false);
                bDumpViewHierarchy.setEnabled(false);
            }
        }
    }

}
