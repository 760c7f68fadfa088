package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * Stand-in for Xposed's API (a host program, not rebuilt here): called when a package is loaded.
 */
public interface IXposedHookLoadPackage {

	public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
