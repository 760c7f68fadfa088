/*
 * Lets the user pick the minimum and maximum filter alpha with a two-thumb RangeBar, showing a
 * preview and a number for each end. Values come from the argument bundle set by display() or from
 * saved state, and are shifted to zero-based bar indices. Every thumb move goes through updateUI,
 * which clamps the values, refreshes the previews and caches mMin/mMax. A minimum below the
 * warning threshold enables a checkbox that must be ticked before OK is enabled. OK hands the
 * cached pair to the host activity, which must implement OnRangeChangedListener.
 */
package com.syvoria.screenfilter.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.R;
import com.syvoria.screenfilter.view.FilterPreviewView;

/**
 * Dialog used to set the minimum and maximum alpha value of the filter.
 */
public class RangeDialog extends DialogFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, RangeBar.OnRangeBarChangeListener {
	/**
	 * Used by the activity to communicate that the range has changed.
	 */
	public interface OnRangeChangedListener {
		/** Callback of the OnRangeChangedListener interface. */
		public void onRangeChanged(char min, char max);
	}
	
	private static final String TAG = RangeBar.class.getName();
	private static final String BUNDLE_MIN = TAG + ".min";
	private static final String BUNDLE_MAX = TAG + ".max";
	private static final String BUNDLE_ACKNOWLEDGED = TAG + ".acknowledged";
	
	private FilterPreviewView mPreviewMin;
	private FilterPreviewView mPreviewMax;
	private TextView mTvMin;
	private TextView mTvMax;
	private CheckBox mCbAgree;
	private RangeBar mRange;
	private Button mOk;
	/**
	 * True while the current minimum is below the warning threshold; it lets updateUI reset the
	 * checkbox only when the minimum crosses that threshold, not on every thumb move.
	 */
	private boolean mWarn;
	/**
	 * Last clamped alpha values shown by updateUI; OK sends them to the listener unchanged.
	 */
	private char mMin;
	private char mMax;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.minmax_dialog, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		mPreviewMin = (FilterPreviewView)v.findViewById(R.id.filterMin);
		mPreviewMax = (FilterPreviewView)v.findViewById(R.id.filterMax);
		mTvMin = (TextView)v.findViewById(R.id.tvMin);
		mTvMax = (TextView)v.findViewById(R.id.tvMax);
		mCbAgree = (CheckBox)v.findViewById(R.id.cbAgree);
		mRange = (RangeBar)v.findViewById(R.id.rbRange);
		Button cancel = (Button)v.findViewById(R.id.bCancel);
		mOk = (Button)v.findViewById(R.id.bOk);
		
		int min = 40;
		int max = 255;
		boolean acknowledged = false;
		
		// Saved state takes precedence; on first creation the arguments from display() supply min
		// and max, and since display() puts no acknowledged flag there, it reads as false.
		if (savedInstanceState == null)
			savedInstanceState = getArguments();
		
		if (savedInstanceState != null) {
			min = savedInstanceState.getInt(BUNDLE_MIN, min);
			max = savedInstanceState.getInt(BUNDLE_MAX, max);
			acknowledged = savedInstanceState.getBoolean(BUNDLE_ACKNOWLEDGED);
		}
		
		getDialog().setTitle(R.string.transparency_range);
		
		mCbAgree.setEnabled(acknowledged);
		
		mPreviewMin.setDimEnabled(true);
		mPreviewMax.setDimEnabled(true);
		// 251 ticks give indices 0..250; with the lowest alpha of 5 noted below, index 0 is alpha
		// 5 and index 250 is alpha 255.
		mRange.setTickCount(251);
		// The range bar indices start at the lowest allowed alpha value (5)
		min -= Common.TRANSPARENCY_LOWEST;
		max -= Common.TRANSPARENCY_LOWEST;
		mRange.setThumbIndices(min, max);
		
		mRange.setOnRangeBarChangeListener(this);
		cancel.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mCbAgree.setOnCheckedChangeListener(this);
		
		updateUI(min, max);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores alpha values rather than bar indices, so onViewCreated subtracts
		// TRANSPARENCY_LOWEST again on restore.
		outState.putInt(BUNDLE_MIN, mRange.getLeftIndex() + Common.TRANSPARENCY_LOWEST);
		outState.putInt(BUNDLE_MAX, mRange.getRightIndex() + Common.TRANSPARENCY_LOWEST);
		outState.putBoolean(BUNDLE_ACKNOWLEDGED, mCbAgree.isChecked());
	}

	@Override
	public void onIndexChangeListener(RangeBar rb, int minVal, int maxVal) {
		updateUI(minVal, maxVal);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		updateOkButtonState();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bCancel:
			dismiss();
			break;
		
		case R.id.bOk:
			((OnRangeChangedListener)getActivity()).onRangeChanged(mMin, mMax);
			dismiss();
			break;
		}
	}
	
	/**
	 * Takes bar indices, not alpha values, both from onViewCreated and from the RangeBar listener.
	 */
	private void updateUI(int minVal, int maxVal) {
		char min = checkValue(minVal + Common.TRANSPARENCY_LOWEST);
		char max = checkValue(maxVal + Common.TRANSPARENCY_LOWEST);
		
		// The preview dim is the inverse of alpha: a minimum of 40 gives a dim of 215.
		mPreviewMin.setFilterDim((char)(255 - min));
		mPreviewMax.setFilterDim((char)(255 - max));
		mTvMin.setText(String.valueOf((int)min));
		mTvMax.setText(String.valueOf((int)max));
		
		mMin = min;
		mMax = max;
		
		// A minimum below 40 requires the user to acknowledge the warning
		if (min < Common.TRANSPARENCY_WARNING && !mWarn) {
			mCbAgree.setEnabled(true);
			mCbAgree.setChecked(false);
			updateOkButtonState();
			mWarn = true;
		}
		else if (min >= Common.TRANSPARENCY_WARNING && mWarn) {
			mCbAgree.setEnabled(false);
			mCbAgree.setChecked(false);
			updateOkButtonState();
			mWarn = false;
		}
	}
	
	private void updateOkButtonState() {
		// OK is enabled whenever the warning checkbox is disabled, or when it is enabled and
		// ticked.
		mOk.setEnabled(!mCbAgree.isEnabled() ||
				(mCbAgree.isChecked() && mCbAgree.isEnabled()));
	}
	
	/**
	 * Clamps to TRANSPARENCY_LOWEST..255 so the narrowing cast to char stays within the alpha
	 * range; for example 300 becomes 255.
	 */
	private char checkValue(int i) {
		if (i < Common.TRANSPARENCY_LOWEST)
			i = Common.TRANSPARENCY_LOWEST;
		if (i > 255)
			i = 255;
		return (char)i;
	}

	/**
	 * Display an instance of RangeDialog.
	 * @param activity Enclosing activity
	 * @param min Minimum alpha value
	 * @param max Maximum alpha value
	 */
	public static void display(Activity activity, int min, int max) {
		// Only min and max go into the arguments, so the acknowledged flag starts false in a fresh
		// dialog.
		RangeDialog d = new RangeDialog();
		Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_MIN, min);
		bundle.putInt(BUNDLE_MAX, max);
		d.setArguments(bundle);
		d.setCancelable(true);
		d.show(activity.getFragmentManager(), TAG);
	}
}
