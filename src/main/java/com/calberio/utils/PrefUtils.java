/*
 * Every getter returns its default when the key is absent, and every setter commits at once, so a
 * value written is there for the next read.
 */
package com.calberio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in one private SharedPreferences file.
 */
public class PrefUtils {

	/**
	 * Renaming it moves every read and write to another file, leaving values saved under the old
	 * name unread.
	 */
	private static final String PREF_NAME = "config";

	private static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context ctx, String key, boolean defValue) {
		return getPrefs(ctx).getBoolean(key, defValue);
	}

	public static void putBoolean(Context ctx, String key, boolean value) {
		getPrefs(ctx).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context ctx, String key, String defValue) {
		return getPrefs(ctx).getString(key, defValue);
	}

	public static void putString(Context ctx, String key, String value) {
		getPrefs(ctx).edit().putString(key, value).commit();
	}
}
