/*
 * Builds the about screen: it fills the title with the app name and version, renders the author
 * and translator strings as HTML, hides the translation section when there is no translator text,
 * and makes the links in the libraries text clickable.
 */
package com.syvoria.screenfilter.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.IFilterService;
import com.syvoria.screenfilter.R;
import com.syvoria.screenfilter.util.Util;

public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflate view
		final View view = inflater.inflate(R.layout.about_fragment, container,
				false);

		// Get version
		String version = getActivity().getString(R.string.app_name) + " "
				+ Common.VERSION_NAME;
		IFilterService service = Util.getService();
		// A null service leaves only the app's own version in the title.
		if (service != null) {
			try {
				String serviceVersion = service.getVersion();
				// The service version is shown only when it differs; an app at 1.2 with a service
				// reporting 1.1 shows "name 1.2 (1.1)". A failed remote call adds nothing.
				if (!Common.VERSION_NAME.equals(serviceVersion)) {
					version += " (" + serviceVersion + ")";
				}
			} catch (RemoteException e) {
			}
		}
		// Set version
		TextView tvTitle = (TextView) view.findViewById(R.id.about_title);
		tvTitle.setText(version);

		// Set author
		final TextView author = (TextView) view.findViewById(R.id.about_author);
		String text = getActivity().getString(R.string.about_author);
		author.setText(Html.fromHtml(text));

		// Set translator
		final TextView translator = (TextView) view
				.findViewById(R.id.about_translator);
		text = getActivity().getString(R.string.about_translator);
		if (text != null && !text.isEmpty()) {
			translator.setText(Html.fromHtml(text));
		} else {
			// The heading and the translator text are both hidden, so no empty section is left.
			view.findViewById(R.id.about_translation).setVisibility(View.GONE);
			translator.setVisibility(View.GONE);
		}

		// Enable link
		final TextView libs = (TextView) view.findViewById(R.id.about_libs);
		// Without a movement method, links in this text would not respond to taps.
		libs.setMovementMethod(LinkMovementMethod.getInstance());

		return view;
	}
}
