/*
 * pay builds a signed order request from the game's order map and the current ChannelManager and
 * UserInfo values, and OrderReply turns the platform's answer into a wallet launch. The order id
 * handed to the wallet is kept in a static field shared by all instances; onResume takes it once,
 * and StatusReply turns the status answer into the final code. Every outcome reaches the game
 * through answer, which uses the callback stored by the latest pay on this instance, so pay must
 * run on an instance before it can answer.
 */
package prj.iyinghun.platform.sdk.buy.product;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import com.jaltano.nativecrashcatching.network.OkHttpClientInstance;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Platform;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;

/**
 * Pays an order on the platform with Alipay (JavaInterface type 1000) or WeChat (2000): asks the
 * platform for the pay order (YH_GET_ORDER_URL), hands the user to the wallet (WeChat through
 * BuyManager.payScheme, Alipay through the URL of the order reply), and when the user is back on
 * the page asks how the order ended (GET_ORDER_STATUS): 32 paid, 37 not known to be paid.
 */
public class WapPayer implements ProductPayer {

    static final int ALIPAY = 1000;
    static final int WXPAY = 2000;

    /** The order handed to the wallet, until the user is back; one payment at a time. */
    private static String waitingOrderId;

    /**
     * Set by pay and read by answer, including from the network callbacks that finish later.
     */
    private ICallback callback;

    public static void forgetWaitingOrder() {
        // Called through PayType.reset so a later onResume asks about nothing.
        waitingOrderId = null;
    }

    @Override
    public void pay(Activity activity, HashMap<String, Object> payParams, ICallback callback) {
        this.callback = callback;
        int type = JavaInterface.getType();
        // Any other type is refused with 33 before any request is sent.
        if (type != ALIPAY && type != WXPAY) {
            answer(33, "不支持的支付类型", "");
            return;
        }
        ChannelManager cm = ChannelManager.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("gameId", cm.getGameID());
        params.put("channelId", cm.getChannelID());
        params.put("appId", cm.getAppID());
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("roleId", payParams.get("role_id"));
        params.put("serverId", payParams.get("server_id"));
        params.put("productId", payParams.get("product_id"));
        params.put("productName", payParams.get("product_name"));
        params.put("amount", payParams.get("amount"));
        params.put("cpOrderId", payParams.get("cp_order_id"));
        params.put("notifyUrl", payParams.get("notify_url"));
        params.put("payType", type == WXPAY ? "wxpay" : "alipay");
        // Added last: getSign sees the map as it is at this call, so any key put afterwards is
        // absent when the sign is made.
        params.put("sign", MyCommon.getSign(params));
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.YH_GET_ORDER_URL, params, new OrderReply(activity, type));
    }

    @Override
    public void onResume() {
        String orderId = waitingOrderId;
        // Nothing waiting means no payment was handed to a wallet since the last check, so no
        // request is made.
        if (orderId == null) {
            return;
        }
        // Cleared before the request so a second resume does not ask about the same order twice.
        waitingOrderId = null;
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("orderId", orderId);
        params.put("sign", MyCommon.getSign(params));
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.GET_ORDER_STATUS, params, new StatusReply(orderId));
    }

    private void answer(int code, String msg, String orderId) {
        // The order id goes into the JSON beside the message and code, "" when no order was
        // created.
        callback.onFinished(code, MyCommon.jsonData(msg, orderId, code, "WapPayer"));
    }

    /** Reply of the pay order: the wallet's address for it, or why there is none. */
    private final class OrderReply implements OkHttpInterface.CallBack {
        private final Activity activity;
        private final int type;

        OrderReply(Activity activity, int type) {
            this.activity = activity;
            this.type = type;
        }

        @Override
        public void onSuccess(int code, Call call, Response response, String body) {
            JSONObject data = YH_Platform.replyData(body);
            if (data == null) {
                answer(33, YH_Platform.replyMsg(body, "创建订单失败"), "");
                return;
            }
            String orderId = data.optString("order_id");
            // WeChat needs pay_info, Alipay pay_url; the key follows the type chosen in pay.
            String payPart = data.optString(type == WXPAY ? "pay_info" : "pay_url");
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(payPart)) {
                answer(33, "订单数据异常", orderId);
                return;
            }
            // Only the WeChat part gets a prefix, payScheme followed by pay_info; the Alipay URL
            // is opened as given.
            String url = type == WXPAY ? BuyManager.payScheme + payPart : payPart;
            Log.i("WapPayer, order " + orderId + " to the wallet : " + url);
            try {
                // Stored before the launch and cleared if startActivity throws, so onResume only
                // checks an order whose launch did not throw.
                waitingOrderId = orderId;
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                waitingOrderId = null;
                answer(33, type == WXPAY ? "请先安装微信" : "无法打开支付宝", orderId);
            }
        }

        @Override
        public void onFailure(int code, Call call, String message) {
            // No order exists yet, so the order id is empty.
            answer(36, "网络异常", "");
        }
    }

    /** Reply of the order status: paid, or not known to be paid (the user may still pay later). */
    private final class StatusReply implements OkHttpInterface.CallBack {
        private final String orderId;

        StatusReply(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void onSuccess(int code, Call call, Response response, String body) {
            JSONObject data = YH_Platform.replyData(body);
            // Only status 1 counts as paid; a missing status defaults to 0 and gives 37.
            if (data != null && data.optInt("status", 0) == 1) {
                answer(32, "支付成功", orderId);
            } else {
                answer(37, "支付结果未知", orderId);
            }
        }

        @Override
        public void onFailure(int code, Call call, String message) {
            // Network failure here answers 37, not 36 as the order request does, and keeps the
            // order id.
            answer(37, "支付结果未知", orderId);
        }
    }
}
