/*
 * Thin wrappers over android.util.Log that write every message under the one tag YH_SDK, so all
 * SDK output can be filtered together.
 */
package prj.iyinghun.platform.sdk.common;

/**
 * The SDK's log, under one tag.
 */
public class Log {

    private static final String TAG = "YH_SDK";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    /**
     * The caller's tag cannot replace the shared one, so it goes into the text: d("Pay", "ok")
     * logs "[Pay] ok".
     */
    public static void d(String tag, String msg) {
        android.util.Log.d(TAG, "[" + tag + "] " + msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
