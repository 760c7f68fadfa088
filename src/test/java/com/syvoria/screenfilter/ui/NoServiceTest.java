/*
 * Checks the main screen when nothing is registered under the service name: the no-service text
 * shows, the pager stays on page 0, and the dim controls and range button are disabled. Unlike the
 * other screen tests it does not boot XposedHost, and it idles the main looper directly.
 */
package com.syvoria.screenfilter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class NoServiceTest {

	@Test
	public void withoutServiceTheMainScreenStaysOnAboutWithInputsDisabled() {
		// No module: nothing answers under the service's name, whatever an earlier test registered
		ShadowServiceManager.setServiceAvailability(Common.SERVICE_NAME, false);
		ScreenFilterActivity activity = Robolectric.setupActivity(ScreenFilterActivity.class);
		// Runs the work queued during start-up, so the screen has settled into its no-service
		// state.
		ShadowLooper.idleMainLooper();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoService).getVisibility());
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertFalse(activity.findViewById(R.id.sEnable).isEnabled());
		assertFalse(activity.findViewById(R.id.sbTransparency).isEnabled());
		assertFalse(activity.findViewById(R.id.bSetRange).isEnabled());
	}
}
