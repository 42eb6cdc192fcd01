package prj.iyinghun.platform.sdk.common;

import android.os.Build;

import com.jaltano.nativecrashcatching.utils.ApkInfoUtils;

/**
 * Android version facts; getAndroidVersion and getAndroidSDKInt come from ApkInfoUtils.
 */
public class AndroidOSInfo extends ApkInfoUtils {

    /** Whether the device runs Xiaomi's MIUI. */
    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
