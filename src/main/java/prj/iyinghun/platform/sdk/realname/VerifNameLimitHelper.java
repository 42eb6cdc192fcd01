package prj.iyinghun.platform.sdk.realname;

import android.app.Activity;

import com.jaltano.nativecrashcatching.network.OkHttpClientInstance;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;

/**
 * Asks the server whether the account may pay this order (the minors' spending limit).
 */
public class VerifNameLimitHelper {

    private final Activity activity;
    private final HashMap<String, Object> orderInfo;
    private OnVerifNameHelperListener listener;

    public interface OnVerifNameHelperListener {
        /** state 1: the order may be paid; else msg says why not. */
        void onLimitResultListener(int state, String msg);
    }

    public VerifNameLimitHelper(Activity activity, HashMap<String, Object> orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    public void setOnVerifNameHelperListener(OnVerifNameHelperListener listener) {
        this.listener = listener;
    }

    /** Posts the order to PRE_REQUEST; the reply (RechargeCallback) tells the listener. */
    public void getLimitResult(int payType) {
        HashMap<String, Object> params = new HashMap<>(orderInfo);
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("sign", MyCommon.getSign(params));
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.PRE_REQUEST, params, new RechargeCallback(this, payType));
    }

    void getSuccessResult() {
        listener.onLimitResultListener(1, "");
    }

    void getErrorResult(String msg) {
        listener.onLimitResultListener(0, msg);
    }
}
