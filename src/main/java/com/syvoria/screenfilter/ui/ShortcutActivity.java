/*
 * Serves both sides of a launcher shortcut, chosen by the starting intent's action. On
 * ACTION_CREATE_SHORTCUT it lists the toggle names and, on a tap, returns a result that describes
 * a shortcut aimed back at itself with the chosen action string. Any other start hands that string
 * to LocaleFireReceiver.launchShortcut and finishes without a UI.
 */
package com.syvoria.screenfilter.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.R;
import com.syvoria.screenfilter.adapter.SimpleSpinnerAdapter;
import com.syvoria.screenfilter.util.LocaleFireReceiver;

/**
 * Launcher shortcuts: started to create a shortcut, it lists the toggles and returns the chosen
 * one; started by such a shortcut, it runs its toggle and finishes.
 */
public class ShortcutActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * The three arrays are indexed together by list position, so they must keep one length and
	 * order; position 2 yields TOGGLE_BOTH, its name and its icon.
	 */
	private static final String[] ACTIONS = { "TOGGLE_DIM", "TOGGLE_COLOR", "TOGGLE_BOTH", "TOGGLE_BOTH_LINKED" };
	private static final int[] NAMES = { R.string.toggle_dim, R.string.toggle_color, R.string.toggle_both,
			R.string.toggle_both_linked };
	private static final int[] ICONS = { R.drawable.shortcut_toggle_dim, R.drawable.shortcut_toggle_color,
			R.drawable.shortcut_toggle_both, R.drawable.shortcut_toggle_both_linked };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
			setContentView(R.layout.shortcut_activity);
			ListView list = (ListView)findViewById(R.id.lvList);
			// Rows follow NAMES, so the tapped position indexes all three arrays.
			list.setAdapter(new SimpleSpinnerAdapter(this, NAMES));
			list.setOnItemClickListener(this);
		} else {
			// The string is read from the extra that onItemClick put under BUNDLE_EXTRA_SHORTCUT.
			LocaleFireReceiver.launchShortcut(this, getIntent().getStringExtra(Common.BUNDLE_EXTRA_SHORTCUT));
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent shortcut = new Intent(Common.INTENT_SHORTCUT);
		// The explicit class brings the shortcut back here with action INTENT_SHORTCUT, which
		// takes onCreate's else branch.
		shortcut.setClass(this, ShortcutActivity.class);
		shortcut.putExtra(Common.BUNDLE_EXTRA_SHORTCUT, ACTIONS[position]);
		shortcut.putExtra(Common.BUNDLE_EXTRA_VERSION, Common.INTENT_VERSION);

		Intent result = new Intent();
		result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
		result.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(NAMES[position]));
		// Lets the launcher load the icon from this package's resources.
		result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, ICONS[position]));
		setResult(RESULT_OK, result);
		finish();
	}
}
