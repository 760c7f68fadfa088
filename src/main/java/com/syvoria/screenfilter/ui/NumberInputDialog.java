/*
 * Dialog fragment that asks for a number between 0 and a maximum, as a decimal int, a hex int or a
 * float. displayForFloat and displayForInteger pack the title id, type, value and maximum into the
 * arguments and make the calling fragment the target. onViewCreated reads these from the arguments
 * the first time and from the saved state after recreation, then fills the field and the range
 * legend. Each edit is parsed, and only an in-range result is stored in mValue and enables OK. OK
 * sends the title id and that last valid value to the target fragment, which must implement
 * OnNumberInputListener.
 */
package com.syvoria.screenfilter.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvoria.screenfilter.R;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberInputDialog extends DialogFragment implements TextWatcher, View.OnClickListener {

	public interface OnNumberInputListener {
		/**
		 * stringId is the dialog's title id, which lets one listener tell several requests apart.
		 */
		public void onNumberInput(int stringId, Number number);
	}

	public enum NumberType {
		INT,
		INT_HEX,
		FLOAT;

		/**
		 * Maps a stored ordinal back to a type; any unknown value falls back to INT, e.g. 2 gives
		 * FLOAT and 7 gives INT.
		 */
		public static NumberType valueOf(final int i) {
			return i == INT_HEX.ordinal() ? INT_HEX : (i == FLOAT.ordinal() ? FLOAT : INT);
		}
	}

	private static final String BUNDLE_TITLE_ID = "NumberInputDialog.titleId"; //$NON-NLS-1$
	private static final String BUNDLE_NTYPE = "NumberInputDialog.numberType"; //$NON-NLS-1$
	private static final String BUNDLE_NUMBER = "NumberInputDialog.number"; //$NON-NLS-1$
	private static final String BUNDLE_MAX = "NumberInputDialog.max"; //$NON-NLS-1$
	private static final String TAG = "NumberInputDialog"; //$NON-NLS-1$

	private static final int DEFAULT_TITLE = android.R.string.untitled;

	private EditText etValue;
	private Button bOk;

	private int mId;
	private NumberType mType;
	/**
	 * Last accepted value, an Integer or a Float depending on mType.
	 */
	private Number mValue;
	/**
	 * Only the maximum matching mType is set and used.
	 */
	private int mIMax;
	private float mFMax;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.number_input_dialog, container, true);
	}

	@Override
	public void onViewCreated(final View v, final Bundle savedInstanceState) {
		final TextView legend;
		final Button cancel;

		legend = (TextView) v.findViewById(R.id.tvLegend);
		cancel = (Button) v.findViewById(R.id.bCancel);
		bOk = (Button) v.findViewById(R.id.bOk);
		etValue = (EditText) v.findViewById(R.id.etValue);

		// Init values
		Bundle b;

		// After recreation the saved state holds mValue, which may already reflect the user's last
		// valid edit rather than the original argument.
		if (savedInstanceState == null) {
			b = getArguments();
		} else {
			b = savedInstanceState;
		}

		if (b != null) {
			mId = b.getInt(BUNDLE_TITLE_ID, DEFAULT_TITLE);
			mType = NumberType.valueOf(b.getInt(BUNDLE_NTYPE));

			if (mType == NumberType.FLOAT) {
				mValue = b.getFloat(BUNDLE_NUMBER);
				mFMax = b.getFloat(BUNDLE_MAX);
			} else {
				mValue = b.getInt(BUNDLE_NUMBER);
				mIMax = b.getInt(BUNDLE_MAX);
			}
		} else {
			// Without arguments mIMax stays 0, so only 0 is accepted.
			mId = DEFAULT_TITLE;
			mType = NumberType.INT;
			mValue = 0;
		}

		getDialog().setTitle(mId);

		final String strMax;

		if (mType == NumberType.FLOAT) {
			etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

			final Locale locale = Locale.getDefault();

			// Shows three decimals in the default locale, e.g. 1.5 becomes "1,500" where the comma
			// is the separator; afterTextChanged converts it back.
			etValue.setText(String.format(locale, "%.3f", mValue.floatValue())); //$NON-NLS-1$
			strMax = String.format(locale, "%.3f", mFMax); //$NON-NLS-1$
		} else if (mType == NumberType.INT_HEX) {
			// Hex needs a text keyboard because the number input class offers no a to f.
			etValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			etValue.setText(Integer.toHexString(mValue.intValue()));
			strMax = Integer.toHexString(mIMax);
		} else {
			etValue.setInputType(InputType.TYPE_CLASS_NUMBER);
			etValue.setText(String.valueOf(mValue.intValue()));
			strMax = String.valueOf(mIMax);
		}

		final String text = getResources().getString(R.string.number_picker_legend);
		legend.setText(String.format(text, "0", strMax)); //$NON-NLS-1$

		cancel.setOnClickListener(this);
		bOk.setOnClickListener(this);
		etValue.addTextChangedListener(this);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(BUNDLE_TITLE_ID, mId);
		outState.putInt(BUNDLE_NTYPE, mType.ordinal());

		if (mType == NumberType.FLOAT) {
			outState.putFloat(BUNDLE_NUMBER, mValue.floatValue());
			outState.putFloat(BUNDLE_MAX, mFMax);
		} else {
			outState.putInt(BUNDLE_NUMBER, mValue.intValue());
			outState.putInt(BUNDLE_MAX, mIMax);
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.bCancel:
			dismiss();
			break;
		case R.id.bOk:
			((OnNumberInputListener) getTargetFragment()).onNumberInput(mId, mValue);
			dismiss();
			break;
		}
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		// Do nothing
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		// Do nothing
	}

	@Override
	public void afterTextChanged(final Editable s) {
		final String str;
		boolean valid = false;

		str = s.toString();

		// Any parse failure or out-of-range value leaves mValue unchanged and disables OK, e.g. in
		// hex with maximum ff, "100" parses to 256 and is rejected.
		if (str != null) {
			switch (mType) {
			case FLOAT:
				try {
					// The text shows the default locale's decimal separator, which parseFloat needs as '.'.
					final float value = Float.parseFloat(str.replace(DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator(), '.'));
					if (value >= 0 && value <= mFMax) {
						mValue = value;
						valid = true;
					}
				} catch (NumberFormatException e) {
					// Ignore
				}

				break;
			case INT_HEX:
				try {
					// A leading minus sign parses, e.g. "-1", but the >= 0 check rejects it.
					final int value = Integer.parseInt(str, 16);
					if (value >= 0 && value <= mIMax) {
						mValue = value;
						valid = true;
					}
				} catch (NumberFormatException e) {
					// Ignore
				}

				break;
			case INT:
				try {
					final int value = Integer.parseInt(str, 10);
					if (value >= 0 && value <= mIMax) {
						mValue = value;
						valid = true;
					}
				} catch (NumberFormatException e) {
					// Ignore
				}

				break;
			}
		}

		bOk.setEnabled(valid);
	}

	public static void displayForFloat(final Fragment fragment, final int titleStringId, final float value, final float max) {
		final NumberInputDialog cp = new NumberInputDialog();

		final Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_TITLE_ID, titleStringId);
		bundle.putInt(BUNDLE_NTYPE, NumberType.FLOAT.ordinal());
		bundle.putFloat(BUNDLE_NUMBER, value);
		bundle.putFloat(BUNDLE_MAX, max);

		cp.setArguments(bundle);
		cp.setCancelable(true);
		// The target fragment is where onClick delivers the number when OK is pressed.
		cp.setTargetFragment(fragment, 0);
		cp.show(fragment.getFragmentManager(), TAG);
	}

	public static void displayForInteger(final Fragment fragment, final int titleStringId, final NumberType numberType, final int value,
			final int max) {
		final NumberInputDialog cp = new NumberInputDialog();

		final Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_TITLE_ID, titleStringId);
		bundle.putInt(BUNDLE_NTYPE, numberType.ordinal());
		bundle.putInt(BUNDLE_NUMBER, value);
		bundle.putInt(BUNDLE_MAX, max);

		cp.setArguments(bundle);
		cp.setCancelable(true);
		cp.setTargetFragment(fragment, 0);
		cp.show(fragment.getFragmentManager(), TAG);
	}
}
