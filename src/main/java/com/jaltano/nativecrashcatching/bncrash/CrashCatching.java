/*
 * Exposes the native crash library to Java through static wrappers. The class loads the library
 * once, on first use, and each wrapper calls its native method inside a catch-all that logs
 * instead of throwing.
 */
package com.jaltano.nativecrashcatching.bncrash;

import com.jaltano.nativecrashcatching.utils.LogUtil;

public abstract class CrashCatching {

    private static final String TAG="[CrashCatching]:";

    static {
        LogUtil.d(TAG + "start load native lib");
        try {
            // If loading fails the error is only logged, so the later native calls fail and are
            // caught by their wrappers.
            System.loadLibrary("bn_crash_log");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.d(TAG + "can not find lib");
        }
    }

    private CrashCatching(){}

    private static native void initNative(String crashPath,String gameName);
    public static void init(String crashPath,String gameName){
        LogUtil.d(TAG + "native lib start init");
        try {
            initNative(crashPath,gameName);
        }catch (Throwable throwable){
            throwable.printStackTrace();
            LogUtil.d(TAG + "can not find init function");
        }
    }

    private static native void dieNative();
    public static void die() {
        LogUtil.d(TAG + "test die");
        try {
            dieNative();
        } catch (Throwable throwable){
            throwable.printStackTrace();
            LogUtil.d(TAG + "can not find die function");
        }
    }
}
