/*
 * Holds one snapshot of the screen filter's settings. These cover toolbox switches and colors, the
 * filter enabled-state bits, the transparency with its default and its min–max range, and the
 * filter color with its default. readFromBundle and writeToBundle carry every field through an
 * Android Bundle as ints, under keys sharing one prefix, so a written bundle reads back to the
 * same values. generateFlags folds the toolbox booleans into one int of Common flags. The
 * transparency and color setters bound their input before storing it.
 */
package com.syvoria.screenfilter.util;

import android.os.Bundle;

import com.syvoria.screenfilter.Common;

public class FilterSettings
{
	/**
	 * Every key shares this prefix, and readFromBundle and writeToBundle must use the same key for
	 * each field.
	 */
	private static final String	BUNDLE						= "FilterSettings";
	private static final String	BUNDLE_FAILED				= BUNDLE + ".failed";
	private static final String	BUNDLE_TOOLBOXP				= BUNDLE + ".toolboxPresent";
	private static final String	BUNDLE_TOOLBOXV				= BUNDLE + ".toolboxVisible";
	private static final String	BUNDLE_TOOLBOXHI			= BUNDLE + ".toolboxHideInactive";
	private static final String	BUNDLE_TOOLBOXT				= BUNDLE + ".toolboxTransparent";
	private static final String	BUNDLE_TOOLBOXBG			= BUNDLE + ".toolboxBGColor";
	private static final String	BUNDLE_TOOLBOX_TINT_ACTIVE	= BUNDLE + ".toolboxTintActive";
	private static final String	BUNDLE_TOOLBOX_TINT			= BUNDLE + ".toolboxTintColor";
	private static final String	BUNDLE_NO_HWBTN_L			= BUNDLE + ".noHWButtonLight";
	private static final String	BUNDLE_ENABLED				= BUNDLE + ".enabledState";
	private static final String	BUNDLE_TRANSP				= BUNDLE + ".transparency";
	private static final String	BUNDLE_DEFTRANSP			= BUNDLE + ".defaultTransparency";
	private static final String	BUNDLE_MIN					= BUNDLE + ".min";
	private static final String	BUNDLE_MAX					= BUNDLE + ".max";
	private static final String	BUNDLE_COLOR				= BUNDLE + ".color";
	private static final String	BUNDLE_DEFCOLOR				= BUNDLE + ".defaultColor";

	private boolean				failed;
	private boolean				toolboxPresent;
	private boolean				toolboxVisible;
	private boolean				toolboxHideInactive;
	private boolean				toolboxTransparent;
	private int					toolboxBGColor;
	private boolean				toolboxTintActive;
	private int					toolboxTintColor;
	private boolean				noHWButtonLight;
	/**
	 * Bit set tested and changed through the dim and color enabled accessors below, using
	 * Common.FLAG_FILTER_DIM_ENABLED and Common.FLAG_FILTER_COLOR_ENABLED.
	 */
	private char				enabledState;
	/**
	 * setTransparency keeps this within min..max, but readFromBundle stores the bundle value with
	 * only the 0–255 mask applied.
	 */
	private char				transparency;
	private char				defaultTransparency;
	private char				min;
	private char				max;
	private int					color;
	private int					defaultColor;

	public FilterSettings()
	{
	}

	/**
	 * A key missing from the bundle reads as 0, the Bundle.getInt default, so absent booleans come
	 * back false and absent numbers 0; any nonzero int counts as true.
	 */
	public void readFromBundle(Bundle in)
	{
		failed = in.getInt(BUNDLE_FAILED) != 0;
		toolboxPresent = in.getInt(BUNDLE_TOOLBOXP) != 0;
		toolboxVisible = in.getInt(BUNDLE_TOOLBOXV) != 0;
		toolboxHideInactive = in.getInt(BUNDLE_TOOLBOXHI) != 0;
		toolboxTransparent = in.getInt(BUNDLE_TOOLBOXT) != 0;
		toolboxBGColor = in.getInt(BUNDLE_TOOLBOXBG);
		toolboxTintActive = in.getInt(BUNDLE_TOOLBOX_TINT_ACTIVE) != 0;
		toolboxTintColor = in.getInt(BUNDLE_TOOLBOX_TINT);
		noHWButtonLight = in.getInt(BUNDLE_NO_HWBTN_L) != 0;
		// Only the low 8 bits are kept, so each char field lands in 0–255; a stored 300 (0x12C)
		// reads back as 44 (0x2C).
		enabledState = (char) (in.getInt(BUNDLE_ENABLED) & 0xFF);
		transparency = (char) (in.getInt(BUNDLE_TRANSP) & 0xFF);
		defaultTransparency = (char) (in.getInt(BUNDLE_DEFTRANSP) & 0xFF);
		min = (char) (in.getInt(BUNDLE_MIN) & 0xFF);
		max = (char) (in.getInt(BUNDLE_MAX) & 0xFF);
		color = in.getInt(BUNDLE_COLOR);
		defaultColor = in.getInt(BUNDLE_DEFCOLOR);
	}

	/**
	 * Booleans go out as 1 or 0 and char fields widen to int, the same shapes readFromBundle
	 * expects.
	 */
	public void writeToBundle(Bundle dest)
	{
		dest.putInt(BUNDLE_FAILED, failed ? 1 : 0);
		dest.putInt(BUNDLE_TOOLBOXP, toolboxPresent ? 1 : 0);
		dest.putInt(BUNDLE_TOOLBOXV, toolboxVisible ? 1 : 0);
		dest.putInt(BUNDLE_TOOLBOXHI, toolboxHideInactive ? 1 : 0);
		dest.putInt(BUNDLE_TOOLBOXT, toolboxTransparent ? 1 : 0);
		dest.putInt(BUNDLE_TOOLBOXBG, toolboxBGColor);
		dest.putInt(BUNDLE_TOOLBOX_TINT_ACTIVE, toolboxTintActive ? 1 : 0);
		dest.putInt(BUNDLE_TOOLBOX_TINT, toolboxTintColor);
		dest.putInt(BUNDLE_NO_HWBTN_L, noHWButtonLight ? 1 : 0);
		dest.putInt(BUNDLE_ENABLED, enabledState);
		dest.putInt(BUNDLE_TRANSP, transparency);
		dest.putInt(BUNDLE_DEFTRANSP, defaultTransparency);
		dest.putInt(BUNDLE_MIN, min);
		dest.putInt(BUNDLE_MAX, max);
		dest.putInt(BUNDLE_COLOR, color);
		dest.putInt(BUNDLE_DEFCOLOR, defaultColor);
	}

	/**
	 * Counts the 16 fields the two bundle methods carry; keep it equal to the number of keys when
	 * one is added or removed.
	 */
	public static int getMembersNumber()
	{
		return 16;
	}

	/**
	 * Builds the service flags matching the toolbox settings.
	 */
	public int generateFlags()
	{
		// Neither failed nor toolboxPresent feeds a flag; for example visible true, transparent
		// true and the rest false gives only FLAG_FILTER_TOOLBOX.
		int flags = 0;
		if(toolboxVisible)
			flags |= Common.FLAG_FILTER_TOOLBOX;
		if(toolboxHideInactive)
			flags |= Common.FLAG_FILTER_TOOLBOX_HIDE;
		// The background flag is the inverse of the transparent setting, so an opaque toolbox asks
		// for a background.
		if(!toolboxTransparent)
			flags |= Common.FLAG_FILTER_TOOLBOX_BG;
		if(toolboxTintActive)
			flags |= Common.FLAG_FILTER_TOOLBOX_TINT;
		if(noHWButtonLight)
			flags |= Common.FLAG_FILTER_NO_HWB_LIGHT;
		return flags;
	}

	// == Getters/Setters ==
	public boolean isFailed()
	{
		return failed;
	}

	public void setFailed(boolean state)
	{
		failed = state;
	}

	public boolean isToolboxPresent()
	{
		return toolboxPresent;
	}

	public void setToolboxPresent(boolean state)
	{
		toolboxPresent = state;
	}

	public boolean isToolboxVisible()
	{
		return toolboxVisible;
	}

	public void setToolboxVisible(boolean state)
	{
		toolboxVisible = state;
	}

	public boolean isToolboxHideInactive()
	{
		return toolboxHideInactive;
	}

	public void setToolboxHideInactive(boolean state)
	{
		toolboxHideInactive = state;
	}

	public boolean isToolboxTransparent()
	{
		return toolboxTransparent;
	}

	public void setToolboxTransparent(boolean state)
	{
		toolboxTransparent = state;
	}

	public int getToolboxBGColor()
	{
		return toolboxBGColor;
	}

	public void setToolboxBGColor(int value)
	{
		toolboxBGColor = value;
	}

	public boolean isToolboxTintActive()
	{
		return toolboxTintActive;
	}

	public void setToolboxTintActive(boolean state)
	{
		toolboxTintActive = state;
	}

	public int getToolboxTintColor()
	{
		return toolboxTintColor;
	}

	public void setToolboxTintColor(int value)
	{
		toolboxTintColor = value;
	}

	public boolean isNoHWButtonLight()
	{
		return noHWButtonLight;
	}

	public void setNoHWButtonLight(boolean state)
	{
		noHWButtonLight = state;
	}

	public char getEnabledState()
	{
		return enabledState;
	}

	public void setEnabledState(char flag)
	{
		enabledState = flag;
	}

	public boolean isDimEnabled()
	{
		return (enabledState & Common.FLAG_FILTER_DIM_ENABLED) != 0;
	}

	public void setDimEnabled(boolean state)
	{
		// Sets or clears only the dim bit, leaving the color bit and any other bits of
		// enabledState as they were.
		if(state)
			enabledState |= Common.FLAG_FILTER_DIM_ENABLED;
		else
			enabledState &= ~Common.FLAG_FILTER_DIM_ENABLED;
	}

	public boolean isColorEnabled()
	{
		return (enabledState & Common.FLAG_FILTER_COLOR_ENABLED) != 0;
	}

	public void setColorEnabled(boolean state)
	{
		if(state)
			enabledState |= Common.FLAG_FILTER_COLOR_ENABLED;
		else
			enabledState &= ~Common.FLAG_FILTER_COLOR_ENABLED;
	}

	public char getTransparency()
	{
		return transparency;
	}

	/**
	 * Clamps into min..max and returns the stored value so callers see what was kept; with min 20
	 * and max 200, 10 stores 20 and 250 stores 200. setMin and setMax do not re-clamp a
	 * transparency already stored.
	 */
	public char setTransparency(char value)
	{
		if(value < min)
			value = min;
		else if(value > max)
			value = max;
		transparency = value;
		return transparency;
	}

	public char getDefaultTransparency()
	{
		return defaultTransparency;
	}

	public void setDefaultTransparency(char value)
	{
		defaultTransparency = value;
	}

	public char getMin()
	{
		return min;
	}

	public void setMin(char value)
	{
		min = value;
	}

	public char getMax()
	{
		return max;
	}

	public void setMax(char value)
	{
		max = value;
	}

	public int getColor()
	{
		return color;
	}

	/**
	 * Caps only the alpha byte at Common.COLOR_ALPHA_MAX and keeps the RGB bits; the & 0xFF after
	 * the shift reads alpha as 0–255 even when the int is negative, as 0xFF336699 is. Returns the
	 * stored color.
	 */
	public int setColor(int value)
	{
		// Check alpha over max transparency
		if(((value >> 24) & 0xFF) > Common.COLOR_ALPHA_MAX)
			color = (Common.COLOR_ALPHA_MAX << 24) | (value & 0xFFFFFF);
		else
			color = value;
		return color;
	}

	public int getDefaultColor()
	{
		return defaultColor;
	}

	/**
	 * Same alpha cap as setColor, applied to the default color.
	 */
	public int setDefaultColor(int value)
	{
		// Check alpha over max transparency
		if(((value >> 24) & 0xFF) > Common.COLOR_ALPHA_MAX)
			defaultColor = (Common.COLOR_ALPHA_MAX << 24) | (value & 0xFFFFFF);
		else
			defaultColor = value;
		return defaultColor;
	}

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append("FilterSettings [failed=");
		b.append(failed ? 1 : 0);
		b.append(", toolboxPresent=");
		b.append(toolboxPresent ? 1 : 0);
		b.append(", toolboxVisible=");
		b.append(toolboxVisible ? 1 : 0);
		b.append(", toolboxHideInactive=");
		b.append(toolboxHideInactive ? 1 : 0);
		b.append(", toolboxTransparent=");
		b.append(toolboxTransparent ? 1 : 0);
		b.append(", toolboxBGColor=0x");
		b.append(Util.generateARGBString(toolboxBGColor));
		b.append(", toolboxTintActive=");
		b.append(toolboxTintActive ? 1 : 0);
		b.append(", toolboxTintColor=0x");
		b.append(Util.generateARGBString(toolboxTintColor));
		b.append(", noHWButtonLight=");
		b.append(noHWButtonLight ? 1 : 0);
		b.append(", enabledState=0b");
		// Prints in binary so each flag bit is visible.
		b.append(Integer.toBinaryString(enabledState));
		b.append(", transparency=");
		// The char fields are cast to int so the builder appends their number and not the
		// character with that code.
		b.append((int) transparency);
		b.append(", defaultTransparency=");
		b.append((int) defaultTransparency);
		b.append(", min=");
		b.append((int) min);
		b.append(", max=");
		b.append((int) max);
		b.append(", color=0x");
		b.append(Util.generateARGBString(color));
		b.append(", defaultColor=0x");
		b.append(Util.generateARGBString(defaultColor));
		b.append("]");
		return b.toString();
	}

}
