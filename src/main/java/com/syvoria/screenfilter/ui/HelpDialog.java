package com.syvoria.screenfilter.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvoria.screenfilter.R;

/**
 * Dialog explaining the controls of the app and of the toolbox.
 */
public class HelpDialog extends DialogFragment {

	private static final String TAG = HelpDialog.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().setTitle(R.string.help);
		return inflater.inflate(R.layout.help_fragment, container, false);
	}

	/**
	 * Display an instance of HelpDialog.
	 * @param activity Enclosing activity
	 */
	public static void display(Activity activity) {
		new HelpDialog().show(activity.getFragmentManager(), TAG);
	}
}
