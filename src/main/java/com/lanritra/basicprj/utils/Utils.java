package com.lanritra.basicprj.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Helpers the host framework shares with its plug-ins.
 */
public class Utils {

    /**
     * The application's manifest meta-data value for key, as text (aapt stores a number as an
     * int), or null when the key is missing.
     */
    public static String getMetaDataParam(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("getMetaDataParam " + key + ": " + e);
            return null;
        }
    }
}
