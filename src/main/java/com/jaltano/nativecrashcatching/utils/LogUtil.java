/*
 * Writes debug and error messages to the Android log under a single tag.
 */
package com.jaltano.nativecrashcatching.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "NativeCrashCatching";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
