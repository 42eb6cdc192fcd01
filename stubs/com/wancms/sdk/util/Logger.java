// Stand-in for the Wancms channel SDK (com.wancms.sdk), which can't be had here; written from its callers.
package com.wancms.sdk.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "wancms";

    public static void msg(String msg) {
        Log.d(TAG, msg);
    }
}
