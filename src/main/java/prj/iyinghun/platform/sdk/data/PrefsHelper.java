/*
 * Wraps one private SharedPreferences file, "bn_user", behind static accessors. init must run
 * before anything else, since prefs and editor stay null until it does and every accessor
 * dereferences them. All writes share the single editor and use commit, which writes
 * synchronously.
 */
package prj.iyinghun.platform.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import prj.iyinghun.platform.sdk.common.Log;

public final class PrefsHelper {
	private static SharedPreferences prefs = null;
	private static SharedPreferences.Editor editor;

	private static final String prefsName = "bn_user";
	public static void init(Context context) {
		Log.d("[init] init sharepreference");
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.apply();
	}

	public static void putString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * A missing key yields "".
	 */
	public static String getString(String key) {
		String text;
		text = prefs.getString(key, "");
		return text;
	}

	private static void putInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	private static int getInt(String key) {
		int result = prefs.getInt(key, 0);
		return  result;
	}

	private static void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	private static boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	private static String readString(String key) {
		String text;
		text = prefs.getString(key, "");
		return text;
	}

	private static void remove(String key) {
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Stores an empty string instead of removing the key, so getString returns "" in both cases.
	 */
	private static void clear(String key) {
		putString(key, "");
	}
}
