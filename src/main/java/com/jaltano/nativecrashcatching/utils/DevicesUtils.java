/*
 * Reports the device as manufacturer and model joined by a space.
 */
package com.jaltano.nativecrashcatching.utils;

import android.content.Context;
import android.os.Build;

public class DevicesUtils {

    private static final DevicesUtils instance = new DevicesUtils();

    /**
     * Ignores the context and returns the one shared instance.
     */
    public static DevicesUtils getInstance(Context context) {
        return instance;
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
