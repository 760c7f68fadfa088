package de.robv.android.xposed.callbacks;

/**
 * Stand-in for Xposed's API (a host program, not rebuilt here).
 */
public abstract class XC_LoadPackage {

	public static class LoadPackageParam {
		public String packageName;
		public ClassLoader classLoader;
	}
}
