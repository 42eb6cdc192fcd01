package com.jaltano.nativecrashcatching.capi;

/**
 * Result of a BnCrashLib call: code 1 is success, 0 is failure with the reason in msg.
 */
public interface CCallback {
    void onFinished(int code, String msg);
}
