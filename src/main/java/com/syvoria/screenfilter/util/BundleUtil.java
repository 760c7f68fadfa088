/*
 * Reads int and boolean values from a Bundle while tolerating a null bundle, a missing key, or a
 * value stored under another type. Both methods tell types apart by reading the same key with two
 * different defaults. Bundle returns the default when the stored value has another type, so
 * differing results mean a mismatch.
 */
package com.syvoria.screenfilter.util;

import android.os.Bundle;
import android.util.Log;

public class BundleUtil {
    private static final String TAG = BundleUtil.class.getSimpleName();

    /**
     * Returns null when the bundle or key is missing or the value is not an int. A missing bundle
     * or key is logged only when needed is true, while a wrong type is always logged.
     */
    public static Integer getInt(Bundle bundle, String name, boolean needed) {
        Integer value = null;
        if (bundle != null) {
            if (bundle.containsKey(name)) {
                // Reading with two different defaults tells a stored int from a value of another type
                int valueWithZero = bundle.getInt(name, 0);
                int valueWithOne = bundle.getInt(name, 1);
                if (valueWithZero == valueWithOne) {
                    value = valueWithZero;
                } else {
                    Log.e(TAG, "Wrong parameter type, " + name + " is expected to be an Integer");
                }
            } else if (needed) {
                Log.e(TAG, "Missing parameter " + name);
            }
        } else if (needed) {
            Log.e(TAG, "Bundle is null");
        }
        return value;
    }

    /**
     * Returns false for a null bundle or absent key, the stored value for a boolean, value != 0
     * for an int, and true for any other type. Example: Integer 2 gives true, Integer 0 gives
     * false, and a String gives true.
     */
    public static boolean getBoolean(Bundle bundle, String name) {
        boolean value = false;
        if (bundle != null && bundle.containsKey(name)) {
            boolean boolWithTrueDefault = bundle.getBoolean(name, true);
            if (boolWithTrueDefault == bundle.getBoolean(name, false)) {
                value = boolWithTrueDefault;
            } else {
                // Not a boolean: accept an int, any other type counts as true
                int intValue = bundle.getInt(name, 0);
                if (intValue == bundle.getInt(name, 1)) {
                    value = intValue != 0;
                } else {
                    value = true;
                }
            }
        }
        return value;
    }

}
