package de.robv.android.xposed;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Stand-in for Xposed's read-only view of another package's preference file (a host program, not
 * rebuilt here). Each read goes to that package's file as it stands.
 */
public final class XSharedPreferences {

	private final String mPackageName;
	private final String mPrefFileName;

	public XSharedPreferences(String packageName, String prefFileName) {
		mPackageName = packageName;
		mPrefFileName = prefFileName;
	}

	private SharedPreferences getPreferences() {
		try {
			Context context = ActivityThread.currentApplication().createPackageContext(mPackageName, 0);
			return context.getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}
}
