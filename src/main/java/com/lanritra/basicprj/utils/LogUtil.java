/*
 * Sends every message at error level under one fixed tag.
 */
package com.lanritra.basicprj.utils;

import android.util.Log;

/**
 * The host framework's log.
 */
public class LogUtil {
    private static final String TAG = "csdk";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
