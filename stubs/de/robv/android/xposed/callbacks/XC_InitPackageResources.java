package de.robv.android.xposed.callbacks;

import android.content.res.XResources;

/**
 * Stand-in for Xposed's API (a host program, not rebuilt here).
 */
public abstract class XC_InitPackageResources {

	public static class InitPackageResourcesParam {
		public String packageName;
		public XResources res;
	}
}
