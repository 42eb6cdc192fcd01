package prj.iyinghun.platform.sdk.iapi;

import org.json.JSONObject;

/**
 * Result of an SDK call: a result code (64 init ok, 0 login ok, 32 paid, …) and its data.
 */
public interface ICallback {
    void onFinished(int code, JSONObject data);
}
