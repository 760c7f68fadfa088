package de.robv.android.xposed;

/**
 * Stand-in for Xposed's API (a host program, not rebuilt here): code run before and after a hooked
 * method, called by XposedBridge.callHookedMethod.
 */
public abstract class XC_MethodHook {

	protected void beforeHookedMethod(MethodHookParam param) throws Throwable {}

	protected void afterHookedMethod(MethodHookParam param) throws Throwable {}

	public static class MethodHookParam {
		/** The object the hooked method runs on. */
		public Object thisObject;
	}
}
