/*
 * Takes broadcast intents and shortcut actions that turn the dim and color filters on, off or
 * over, and passes them to the filter service. Each entry path reduces its input to a char of
 * action bits, plus optional transparency and color values from the extras. The bits are an enable
 * and a disable bit per filter, both together meaning toggle, and a link bit. sendtoFilter is the
 * single sink: it reads the service's current state, decides which values to change and which
 * filters to switch, then calls the service. Plugin intents use the v2 layout when their bundle
 * version matches Common.INTENT_VERSION and the v1 layout otherwise.
 */
package com.syvoria.screenfilter.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.IFilterService;
import com.syvoria.screenfilter.R;

public class LocaleFireReceiver extends BroadcastReceiver
{
	private static final String	TAG					= LocaleFireReceiver.class.getSimpleName();

	//@formatter:off
	
	// Magic numbers (Bitmasks):
	//	 00000001 : Disable Dim.
	//	 00000010   Disable Color.
	//	 00000100   (unused)
	//	 00001000   (unused)
	//	 00010000 : Enable Dim.
	//	 00100000 : Enable Color.
	//	 01000000 : Link.
	//	 10000000   (unused)
	private static final char	FLAGS_MASK			= 0b01110011;
	private static final char	FLAG_DISABLE_DIM	= 0b00000001;
	private static final char	FLAG_DISABLE_COLOR	= 0b00000010;
	private static final char	FLAG_ENABLE_DIM		= 0b00010000;
	private static final char	FLAG_ENABLE_COLOR	= 0b00100000;
	private static final char	FLAG_LINK_FILTERS	= 0b01000000;
	/**
	 * sendtoFilter reads a filter's enable and disable bits both set as a toggle, so these masks
	 * are compared whole, not as any-bit tests.
	 */
	private static final char	FLAG_TOGGLE_DIM		= FLAG_ENABLE_DIM | FLAG_DISABLE_DIM;
	private static final char	FLAG_TOGGLE_COLOR	= FLAG_ENABLE_COLOR | FLAG_DISABLE_COLOR;
	private static final char	FLAG_TOGGLE_BOTH	= FLAG_TOGGLE_DIM | FLAG_TOGGLE_COLOR;
	private static final char	FLAG_TOGGLE_BOTH_LINKED	= FLAG_TOGGLE_BOTH | FLAG_LINK_FILTERS;

	//@formatter:on

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A null intent or action is logged and dropped; each handled action returns before the
		// unexpected-action log.
		String action = null;
		if(intent != null)
			action = intent.getAction();
		if(action != null)
		{
			switch(action)
			{
				// Enable passes only the enable bit, disable only the disable bit, and toggle
				// passes both so the combined bits read as a toggle later.
				case Common.INTENT_ENABLE:
					// Enable action.
					processSimpleIntent(intent.getExtras(), true, false);
					return;
				case Common.INTENT_DISABLE:
					// Disable action.
					processSimpleIntent(intent.getExtras(), false, true);
					return;
				case Common.INTENT_TOGGLE:
					// Toggle action.
					processSimpleIntent(intent.getExtras(), true, true);
					return;
				case "com.twofortyfouram.locale.intent.action.FIRE_SETTING":
					Bundle locale_bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

					// A missing or different version falls through to the v1 reader, so only an
					// exact match uses the v2 layout.
					Integer bundleVersion = BundleUtil.getInt(locale_bundle, Common.BUNDLE_EXTRA_VERSION, false);

					if(bundleVersion != null && bundleVersion == Common.INTENT_VERSION)
						// v2
						processIntentV2(locale_bundle);
					else
						// v1
						processLocaleV1(locale_bundle);
					return;
			}
			Log.e(TAG, "Received unexpected Intent action: " + action);
		}
		else
			Log.e(TAG, "Received empty Intent");
	}

	/**
	 * Runs the filter command matching a shortcut action.
	 */
	public static void launchShortcut(Context context, String action)
	{
		// Unlike the intent paths, this passes a context so a missing service shows a toast; a
		// null or unknown action sends nothing.
		if(action != null)
			switch(action)
			{
				// Toggle
				case "TOGGLE_BOTH":
					sendtoFilter(FLAG_TOGGLE_BOTH, null, null, context);
					break;
				case "TOGGLE_COLOR":
					sendtoFilter(FLAG_TOGGLE_COLOR, null, null, context);
					break;
				case "TOGGLE_DIM":
					sendtoFilter(FLAG_TOGGLE_DIM, null, null, context);
					break;
				case "TOGGLE_BOTH_LINKED":
					sendtoFilter(FLAG_TOGGLE_BOTH_LINKED, null, null, context);
					break;
			}

	}

	/**
	 * Sets bits only for the filters named in the extras. A value extra is read only when
	 * enabling, so a disable sends no value, and a toggle carries one that sendtoFilter applies
	 * only if the filter is switched on.
	 */
	private static void processSimpleIntent(Bundle bundle, boolean enable, boolean disable)
	{
		boolean f_dim = BundleUtil.getBoolean(bundle, Common.BUNDLE_EXTRA_FILTER_DIM);
		boolean f_color = BundleUtil.getBoolean(bundle, Common.BUNDLE_EXTRA_FILTER_COLOR);
		char flag = 0;
		Integer transparency = null;
		Integer color = null;

		// Neither of the filters is specified ==> act on the dim filter
		if(f_dim || f_color)
		{
			if(f_dim)
			{
				if(enable)
				{
					flag |= FLAG_ENABLE_DIM;
					transparency = BundleUtil.getInt(bundle, Common.BUNDLE_EXTRA_TRANSPARENCY, false);
				}
				if(disable)
					flag |= FLAG_DISABLE_DIM;
			}
			if(f_color)
			{
				if(enable)
				{
					flag |= FLAG_ENABLE_COLOR;
					color = BundleUtil.getInt(bundle, Common.BUNDLE_EXTRA_COLOR, false);
				}
				if(disable)
					flag |= FLAG_DISABLE_COLOR;
			}
		}
		else
		{
			if(enable)
				flag |= FLAG_ENABLE_DIM;
			if(disable)
				flag |= FLAG_DISABLE_DIM;
		}
		// No context is passed here, so a missing service is only logged.
		sendtoFilter(flag, transparency, color, null);
	}

	private static void processIntentV2(Bundle v2)
	{
		Integer f_dim = BundleUtil.getInt(v2, Common.BUNDLE_EXTRA_FILTER_DIM, false);
		Integer f_color = BundleUtil.getInt(v2, Common.BUNDLE_EXTRA_FILTER_COLOR, false);
		char flag = 0;
		Integer transparency = null;
		Integer color = null;
		// Marks that the case may turn the filter on, so only then is its value extra read; it is
		// reset before the color block so the color read depends on the color case alone.
		boolean canSet = false;
		// Filter values: 0 = disable, 1 = enable, 2 = toggle
		if(f_dim != null)
		{
			switch(f_dim)
			{
				case Common.BUNDLE_VALUE_TOGGLE:
					flag |= FLAG_TOGGLE_DIM;
					canSet = true;
					break;
				case Common.BUNDLE_VALUE_ENABLE:
					flag |= FLAG_ENABLE_DIM;
					canSet = true;
					break;
				case Common.BUNDLE_VALUE_DISABLE:
					flag |= FLAG_DISABLE_DIM;
					break;
			}
			if(canSet)
				transparency = BundleUtil.getInt(v2, Common.BUNDLE_EXTRA_TRANSPARENCY, false);
		}
		canSet = false;
		if(f_color != null)
		{
			switch(f_color)
			{
				case Common.BUNDLE_VALUE_TOGGLE:
					flag |= FLAG_TOGGLE_COLOR;
					canSet = true;
					// The link bit is added only for a color toggle; sendtoFilter acts on it only
					// when the dim filter is toggled as well.
					if(v2 != null && v2.getBoolean(Common.BUNDLE_EXTRA_FILTER_LINK, false))
						flag |= FLAG_LINK_FILTERS;
					break;
				case Common.BUNDLE_VALUE_ENABLE:
					flag |= FLAG_ENABLE_COLOR;
					canSet = true;
					break;
				case Common.BUNDLE_VALUE_DISABLE:
					flag |= FLAG_DISABLE_COLOR;
					break;
			}
			if(canSet)
				color = BundleUtil.getInt(v2, Common.BUNDLE_EXTRA_COLOR, false);
		}
		sendtoFilter(flag, transparency, color, null);
	}

	/**
	 * Drives the dim filter only. A null state, or an enable without a FILTER_COLOR value, leaves
	 * flag 0, so sendtoFilter returns at once.
	 */
	private static void processLocaleV1(Bundle v1)
	{
		Integer state = BundleUtil.getInt(v1, "com.syvoria.screenfilter.FILTER_STATE", true);
		char flag = 0;
		Integer transparency = null;
		if(state != null)
		{
			if(state == Common.BUNDLE_VALUE_TOGGLE)
				// Toggle
				flag |= FLAG_TOGGLE_DIM;
			else if(state == Common.BUNDLE_VALUE_DISABLE)
				// Disable
				flag |= FLAG_DISABLE_DIM;
			else
			{
				// Enable
				Integer color = BundleUtil.getInt(v1, "com.syvoria.screenfilter.FILTER_COLOR", true);
				if(color != null)
				{
					flag = FLAG_ENABLE_DIM;
					// Transparency is the inverse of the alpha byte: a color of 0xC0000000 gives
					// alpha 192 and transparency 63; the unsigned shift keeps alpha in 0–255.
					transparency = 255 - (color >>> 24);
				}
			}
		}
		sendtoFilter(flag, transparency, null, null);
	}

	/**
	 * Send commands to {@link IFilterService}.
	 */
	private static void sendtoFilter(char flag, Integer transparency, Integer color, Context context)
	{
		// An empty request, with no action bit set, needs no service call.
		if((flag & FLAGS_MASK) == 0)
			return;

		// Grab the service
		IFilterService filter = Util.getService();

		// No service, nothing to do
		if(filter == null)
		{
			Log.e(TAG, "Filter service not found");
			if(context != null)
				Toast.makeText(context, R.string.no_service, Toast.LENGTH_LONG).show();
			return;
		}

		// Each service call may throw RemoteException, caught below and logged, so calls made
		// before a failure stay applied. Nothing is sent unless the service reports exactly
		// Common.VERSION_NAME and says it is set up.
		try
		{
			// Check version
			if(!Common.VERSION_NAME.equals(filter.getVersion()))
			{
				Log.e(TAG, "Service version mismatch, please reboot your device.");
				return;
			}

			// Check service state
			if(!filter.isServiceSetup())
			{
				Log.e(TAG, "Service not initialized yet...");
				return;
			}

			// Get current states
			char state = filter.getEnabledState();
			boolean dimEnabled = (state & Common.FLAG_FILTER_DIM_ENABLED) != 0;
			boolean colorEnabled = (state & Common.FLAG_FILTER_COLOR_ENABLED) != 0;

			boolean doChangeTransparency = false;
			// Null mean nothing to do, True/False to set value
			Boolean doSwitchTransparency = null;

			boolean doChangeColor = false;
			Boolean doSwitchColor = null;

			// Check if we need to change states
			boolean needChangeTransparency = transparency != null && filter.getFilterTransparency() != transparency;
			// A value needs changing only when one was given and it differs from the service's
			// current one, so repeated commands skip redundant calls.
			boolean needChangeColor = color != null && filter.getFilterColor() != color;

			// Generate commands
			boolean toggleDim = (flag & FLAG_TOGGLE_DIM) == FLAG_TOGGLE_DIM;
			boolean toggleColor = (flag & FLAG_TOGGLE_COLOR) == FLAG_TOGGLE_COLOR;
			boolean linked = (flag & FLAG_LINK_FILTERS) != 0;
			// The dim filter's state decides for both. Dim on turns dim off, and color off if it
			// is on; dim off turns both on with any given values, but a color already on only gets
			// its value changed. Example: dim off and color on gives dim on, color state
			// unchanged.
			if(toggleDim && toggleColor && linked)
			{
				if(dimEnabled)
				{
					doSwitchTransparency = false;
					if(colorEnabled)
						doSwitchColor = false;
				}
				else
				{
					doChangeTransparency = needChangeTransparency;
					doSwitchTransparency = true;
					doChangeColor = needChangeColor;
					if(!colorEnabled)
						doSwitchColor = true;
				}
			}
			else
			{
				// Toggle is tested before disable and enable because it sets both bits. A toggle
				// applies the value only when switching on; disable switches off only if on;
				// enable applies the value even when already on and switches on only if off.
				if(toggleDim)
				{
					if(dimEnabled)
						doSwitchTransparency = false;
					else
					{
						doChangeTransparency = needChangeTransparency;
						doSwitchTransparency = true;
					}
				}
				else if((flag & FLAG_DISABLE_DIM) != 0)
				{
					if(dimEnabled)
						doSwitchTransparency = false;
				}
				else if((flag & FLAG_ENABLE_DIM) != 0)
				{
					doChangeTransparency = needChangeTransparency;
					if(!dimEnabled)
						doSwitchTransparency = true;
				}

				if(toggleColor)
				{
					if(colorEnabled)
						doSwitchColor = false;
					else
					{
						doChangeColor = needChangeColor;
						doSwitchColor = true;
					}
				}
				else if((flag & FLAG_DISABLE_COLOR) != 0)
				{
					if(colorEnabled)
						doSwitchColor = false;
				}
				else if((flag & FLAG_ENABLE_COLOR) != 0)
				{
					doChangeColor = needChangeColor;
					if(!colorEnabled)
						doSwitchColor = true;
				}
			}

			// Execute commands
			if(doChangeTransparency)
				filter.changeTransparency((char) (int) transparency, false);
			// For each filter the value call comes before the switch call; a null switch leaves
			// that filter's on/off state untouched.
			if(doSwitchTransparency != null)
				filter.switchDimFilter(doSwitchTransparency);

			if(doChangeColor)
				filter.changeColor(color, false);
			if(doSwitchColor != null)
				filter.switchColorFilter(doSwitchColor);
		}
		catch(RemoteException re)
		{
			Log.e(TAG, "Something bad happened in the service", re);
		}
	}
}
