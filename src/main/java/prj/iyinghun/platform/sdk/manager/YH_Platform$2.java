package prj.iyinghun.platform.sdk.manager;

import com.jaltano.nativecrashcatching.capi.OkHttpInterface;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Reply of the order request (GET_ORDER_URL): 38 with the order (orderId, sign, notifyUrl,
 * exchangeRate), else 39 with a message. It answers every outcome, since the answer is what
 * closes the pay dialog.
 */
public class YH_Platform$2 implements OkHttpInterface.CallBack {

    private final YH_Platform platform;
    private final ICallback callback;

    public YH_Platform$2(YH_Platform platform, ICallback callback) {
        this.platform = platform;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, Call call, Response response, String data) {
        JSONObject order = YH_Platform.replyData(data);
        if (order != null) {
            callback.onFinished(38, order);
        } else {
            callback.onFinished(39, MyCommon.jsonMsg(YH_Platform.replyMsg(data, "获取订单失败")));
        }
    }

    @Override
    public void onFailure(int code, Call call, String message) {
        callback.onFinished(39, MyCommon.jsonMsg("获取订单失败 , 服务器异常 请稍候重试"));
    }
}
