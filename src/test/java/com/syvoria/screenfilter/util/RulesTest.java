/*
 * Robolectric tests that fix the behaviour the filter and toolbox depend on: how the two color
 * fades step toward their targets, how the toolbox widget settings string parses and regenerates,
 * and how version strings order. Each test builds its own objects, so no state passes between
 * tests.
 */
package com.syvoria.screenfilter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.widget.Widgets;

import java.text.ParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that the filter and the toolbox rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Each call to frame stands for one animation frame, so the tests can count how many
	 * interpolate steps a fade takes; a frames value of zero or less runs nothing.
	 */
	private static void repeat(int frames, Runnable frame) {
		for (int i = 0; i < frames; i++)
			frame.run();
	}

	@Test
	public void alphaFadesToItsTargetAndBackToNothingWhenDisabled() {
		Alpha alpha = new Alpha();
		alpha.setTarget((char) 200, false);
		assertEquals(0, alpha.getColor());
		alpha.setEnabled(true);
		assertFalse(alpha.isTarget());
		// After 40 steps the alpha is strictly between 0 and 200, and after 80 steps it is exactly
		// 200, so a full fade takes more than 40 and at most 80 interpolate calls.
		repeat(40, alpha::interpolate);
		int halfway = alpha.getColor() >>> 24;
		assertTrue(halfway > 0 && halfway < 200);
		repeat(40, alpha::interpolate);
		assertTrue(alpha.isTarget());
		assertEquals(200 << 24, alpha.getColor());

		// A forced target applies at once
		alpha.setTarget((char) 50, true);
		assertEquals(50 << 24, alpha.getColor());
		alpha.setEnabled(false);
		// Disabling fades the color to 0 but keeps the target of 50, which is why enabling again
		// returns to it.
		repeat(80, alpha::interpolate);
		assertEquals(0, alpha.getColor());
		// Enabling again restores the last alpha
		alpha.setEnabled(true);
		repeat(80, alpha::interpolate);
		assertEquals(50 << 24, alpha.getColor());
	}

	@Test
	public void argbFadesEveryChannelAndOnlyAlphaOnSwitch() {
		ARGB argb = new ARGB();
		argb.setTarget(0x80FF0000, false);
		// Before the fade is enabled, the target's RGB already shows but its alpha is 0.
		assertEquals(0x00FF0000, argb.getColor());
		argb.setEnabled(true);
		repeat(80, argb::interpolate);
		assertEquals(0x80FF0000, argb.getColor());

		argb.setTarget(0x400000FF, false);
		repeat(40, argb::interpolate);
		int halfway = argb.getColor();
		assertTrue((halfway >>> 24) < 0x80 && (halfway >>> 24) > 0x40);
		repeat(40, argb::interpolate);
		assertEquals(0x400000FF, argb.getColor());

		argb.setEnabled(false);
		repeat(80, argb::interpolate);
		// Disabling fades only the alpha, so the blue of the last target stays at 0x0000FF.
		assertEquals(0x000000FF, argb.getColor());
		// The static helper stays within 0..255 even with a factor of 2 or a negative end value.
		assertEquals(255, ARGB.interpolate(2f, 0, 255));
		assertEquals(0, ARGB.interpolate(2f, 10, -100));
	}

	@Test
	public void widgetSettingsRoundTrip() throws ParseException {
		// The default settings plus one appended widget give 4 descriptions, so the default holds
		// 3. Widgets are joined by ':' and arguments by ','. Generating the settings must give
		// back the exact input string.
		String settings = Common.DEFAULT_TOOLBOX_WIDGETS + ":TOG,48,2";
		Widgets.Description[] descriptions = Widgets.parseSettings(settings);
		assertEquals(4, descriptions.length);
		assertEquals(3, descriptions[0].getArgs().length);
		assertEquals(1, descriptions[2].getArgs()[0]);
		assertEquals(settings, Widgets.generateSettings(descriptions));
		// A null settings string parses to an empty array instead of throwing.
		assertEquals(0, Widgets.parseSettings(null).length);
	}

	@Test
	public void widgetSettingsRejectUnknownNamesAndBadNumbers() {
		// Each string must raise ParseException: an unknown widget name, a non-numeric argument,
		// or a name with no arguments.
		for (String bad : new String[] { "ICO,0:XYZ,1", "SLI,x", "TOG,0,1,z", "ICO" }) {
			try {
				Widgets.parseSettings(bad);
				fail(bad + " accepted");
			} catch (ParseException expected) {
				// Rejected
			}
		}
	}

	@Test
	public void versionsCompareByNumberThenSuffix() {
		assertTrue(VersionComparator.compare("1.3.3", "1.3.2") > 0);
		assertTrue(VersionComparator.compare("1.3.3", "1.5.2") < 0);
		// Parts compare as numbers, so 10 beats 9, which is not the case for text order.
		assertTrue(VersionComparator.compare("1.10", "1.9") > 0);
		// Missing trailing parts count as zero.
		assertEquals(0, VersionComparator.compare("1.0.0", "1"));
		// A version with a suffix sorts before the same number without one, and suffixes compare
		// alphabetically.
		assertTrue(VersionComparator.compare("1.0", "1.0beta") > 0);
		assertTrue(VersionComparator.compare("1.0a", "1.0b") < 0);
		assertTrue(VersionComparator.compare("1", "1.0.1") < 0);
	}
}
