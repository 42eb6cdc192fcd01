/*
 * Static helpers that read app and device facts from PackageManager, Build and the default Locale.
 * Most of them turn failures into a fallback value instead of throwing. getVersionCodeToSDK chains
 * several of them: it tries two manifest meta-data keys, then the app's version name, then a fixed
 * default.
 */
package com.jaltano.nativecrashcatching.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class ApkInfoUtils {


    /**
     * These are the manifest meta-data keys that getVersionCodeToSDK reads, YH_VERSION first.
     */
    private static final String XML_YH_VRESION = "YH_VERSION";
    private static final String XML_BN_VRESION = "BN_VERSION";

    /**
     * 获取app的版本号。
     *
     * @param context
     * @return
     */
    public static String getApkVersion(Context context) {
        // Only NameNotFoundException leads to "0.0.0"; otherwise the installed versionName is
        // returned as is.
        String version = "0.0.0";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtil.e("getApkVersion exception, return 0.0.0. error= " + e.getMessage());
        }
        return version;
    }

    /**
     * 获取apk的versionCode。
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // This reads the int versionCode field and returns 0 if the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * The lookup order is YH_VERSION meta-data, then BN_VERSION, then getApkVersion, and "1.0" if
     * all of them are empty. A null context returns "" without any lookup.
     */
    public static String getVersionCodeToSDK(Context context) {
        String version = "";

        if (context == null) {
            LogUtil.d("[ApkInfoUtils]:context is null");
        } else {
            try {
                version = getMetaData(context, XML_YH_VRESION);
                if (TextUtils.isEmpty(version)) {
                    version = getMetaData(context, XML_BN_VRESION);
                }
                if (TextUtils.isEmpty(version)) {
                    version = getApkVersion(context);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                LogUtil.d("[ApkInfoUtils]:" + throwable.toString());
            }
            LogUtil.d("[ApkInfoUtils]:" + version);
            if (TextUtils.isEmpty(version)) {
                version = "1.0";
            }
        }
        return version;
    }


    private static String getMetaData(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing metaData bundle or key throws here and is caught, which gives "".
            // Non-string meta-data values, such as numbers, are turned into text with toString.
            value = ai.metaData.get(key).toString();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return value;
    }

    /**
     * 获取apk包名。
     *
     * @param context
     * @return packageName
     */
    public static String getApkPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * 获取APP 名称
     *
     * @return
     */
    public static String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the label is not a string resource, so getString throws and null
            // is returned. Any other failure also returns null.
            int res = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(res);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return appName;
    }


    /**
     * 读取Android 版本
     *
     * @return
     */
    public static int getAndroidSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Android 版本
     *
     * @return
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Android 语言
     *
     * @return
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // Language and country are joined with a hyphen, so "zh" and "CN" give "zh-CN". A locale
        // with no country gives a trailing hyphen, as in "en-".
        String language = locale.getLanguage() + "-" + locale.getCountry();
        return language;
    }

    /**
     * 根据包名获取首页启动Activity的名称
     *
     * @return
     */
    public static String getLauncherActivityNameByPackageName(Context context, String packageName) {
        String activityName = null;
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageName);

        //通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = context
                .getPackageManager().queryIntentActivities(resolveIntent, 0);

        // Takes the first MAIN/LAUNCHER activity that the package manager returns for the package,
        // or null when there is none.
        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            activityName = resolveinfo.activityInfo.name;
        }
        return activityName;
    }
}
