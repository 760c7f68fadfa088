/*
 * Base for fragments whose hosting activity must implement IBaseActivity, which is stored as the
 * callback on attach.
 */
package com.syvoria.screenfilter.ui;

import android.app.Activity;
import android.app.Fragment;

class BaseFragment extends Fragment {
	protected IBaseActivity mCallback;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (IBaseActivity) activity;
		} catch (final ClassCastException e) {
			// Rethrows with the activity's class name so the missing interface is plain.
			throw new ClassCastException(activity.getClass().getName()
					+ " must implement " + IBaseActivity.class.getName());
		}
	}
}
