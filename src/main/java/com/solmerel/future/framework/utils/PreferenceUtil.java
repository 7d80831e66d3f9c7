/*
 * Keeps one static handle to the default SharedPreferences, and getString and putString both go
 * through it. Both therefore need init to have run first.
 */
package com.solmerel.future.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences; init is called once at start.
 */
public class PreferenceUtil {
	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// apply writes to disk in the background but updates the in-memory values at once. This is
		// why a getString straight after putString sees the new value.
		preferences.edit().putString(key, value).apply();
	}
}
