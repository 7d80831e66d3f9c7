/*
 * Fills two static strings once from a Context: the device model joined with the Android release,
 * and the app's versionName. versionName is empty if the app's own package can't be found.
 */
package com.solmerel.future.framework.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppInfo {
	public static String mobileInfo;
	public static String versionName;

	public static void init(Context context) {
		mobileInfo = Build.MODEL + ",Android " + Build.VERSION.RELEASE;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "";
		}
	}
}
