/*
 * Resolves a package name to the label users see for that app and keeps each label in a
 * process-wide map keyed by package name, so later lookups skip loadLabel; getName returns null
 * when the package manager has no such package.
 */
package com.daltedex.battery.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Hashtable;

public class AppNamesUtil {
	/**
	 * Each Hashtable call is synchronized on its own, but the containsKey, get and put steps in
	 * getLabel are separate calls, so two threads missing at once may each load and store the same
	 * label.
	 */
	static final Hashtable<String, String> APP_NAME_CACHE = new Hashtable<String, String>();

	public static String getName(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo appInfo = null;
		try {
			appInfo = pm.getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		return getLabel(pm, appInfo);
	}

	public static String getLabel(PackageManager pm, PackageInfo packageInfo) {
		if (APP_NAME_CACHE.containsKey(packageInfo.packageName)) {
			return APP_NAME_CACHE.get(packageInfo.packageName);
		}

		CharSequence label = packageInfo.applicationInfo.loadLabel(pm);
		String res = label.toString();
		APP_NAME_CACHE.put(packageInfo.packageName, res);
		return res;
	}
}
