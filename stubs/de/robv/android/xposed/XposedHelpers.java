package de.robv.android.xposed;

import java.lang.reflect.Field;

/**
 * Stand-in for Xposed's helpers (a host program, not rebuilt here).
 */
public final class XposedHelpers {

	public static Class<?> findClass(String className, ClassLoader classLoader) {
		try {
			return Class.forName(className, false, classLoader != null ? classLoader : XposedHelpers.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(className);
		}
	}

	/**
	 * The last argument is the callback. The hook is recorded by name: the hooked class belongs to
	 * the host (system server, SystemUI), which runs it through XposedBridge.callHookedMethod.
	 */
	public static void findAndHookMethod(String className, ClassLoader classLoader, String methodName, Object... parameterTypesAndCallback) {
		XposedBridge.hookMethod(className, methodName, (XC_MethodHook) parameterTypesAndCallback[parameterTypesAndCallback.length - 1]);
	}

	public static Object getObjectField(Object obj, String fieldName) {
		for (Class<?> clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(obj);
			} catch (NoSuchFieldException e) {
				// Look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalAccessError(e.getMessage());
			}
		}
		throw new NoSuchFieldError(fieldName);
	}
}
