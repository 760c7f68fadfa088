package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_InitPackageResources;

/**
 * Stand-in for Xposed's API (a host program, not rebuilt here): called when a package's resources
 * are set up.
 */
public interface IXposedHookInitPackageResources {

	public void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resparam) throws Throwable;
}
