package de.robv.android.xposed.callbacks;

import android.content.res.XResources;
import android.view.View;

/**
 * Stand-in for Xposed's API (a host program, not rebuilt here): called by XResources once a hooked
 * layout is inflated.
 */
public abstract class XC_LayoutInflated {

	public abstract void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable;

	public static class LayoutInflatedParam {
		/** The inflated layout's root view. */
		public View view;
		public XResources.ResourceNames resNames;
	}
}
