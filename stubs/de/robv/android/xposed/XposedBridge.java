package de.robv.android.xposed;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Xposed's bridge (a host program, not rebuilt here). It logs, and records the method
 * hooks that a module asks for; the host runs them through callHookedMethod when the hooked
 * method runs.
 */
public final class XposedBridge {

	private static final Map<String, List<XC_MethodHook>> sHooks = new HashMap<>();

	public static void log(String text) {
		Log.i("Xposed", text);
	}

	public static void hookAllMethods(Class<?> hookClass, String methodName, XC_MethodHook callback) {
		hookMethod(hookClass.getName(), methodName, callback);
	}

	static synchronized void hookMethod(String className, String methodName, XC_MethodHook callback) {
		String key = className + "#" + methodName;
		List<XC_MethodHook> hooks = sHooks.get(key);
		if (hooks == null) {
			hooks = new ArrayList<>();
			sHooks.put(key, hooks);
		}
		hooks.add(callback);
	}

	/**
	 * Runs the hooks recorded for className.methodName around a call on thisObject; the method's
	 * own body belongs to the host. Returns false when nothing hooks that method.
	 */
	public static boolean callHookedMethod(String className, String methodName, Object thisObject) throws Throwable {
		List<XC_MethodHook> hooks;
		synchronized (XposedBridge.class) {
			hooks = sHooks.get(className + "#" + methodName);
		}
		if (hooks == null)
			return false;
		XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
		param.thisObject = thisObject;
		for (XC_MethodHook hook : hooks)
			hook.beforeHookedMethod(param);
		for (XC_MethodHook hook : hooks)
			hook.afterHookedMethod(param);
		return true;
	}

	/** Forgets every recorded hook, as a reboot does. */
	public static synchronized void clearHooks() {
		sHooks.clear();
	}
}
