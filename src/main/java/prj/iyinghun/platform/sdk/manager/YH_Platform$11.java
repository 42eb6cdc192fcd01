package prj.iyinghun.platform.sdk.manager;

import com.jaltano.nativecrashcatching.capi.OkHttpInterface;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Reply of the pay switch (IS_OPEN_URL): 48 when the platform's own pay page is open, 49
 * otherwise.
 */
public class YH_Platform$11 implements OkHttpInterface.CallBack {

    private final YH_Platform platform;
    private final ICallback callback;

    public YH_Platform$11(YH_Platform platform, ICallback callback) {
        this.platform = platform;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, Call call, Response response, String data) {
        JSONObject reply = YH_Platform.replyData(data);
        if (reply != null && reply.optInt("is_open", 0) == 1) {
            callback.onFinished(48, reply);
        } else {
            callback.onFinished(49, MyCommon.jsonMsg(YH_Platform.replyMsg(data, "平台支付未开启")));
        }
    }

    @Override
    public void onFailure(int code, Call call, String message) {
        // The switch could not be read: the order goes the channel's way.
        callback.onFinished(49, MyCommon.jsonMsg("支付开关获取失败 : " + message));
    }
}
