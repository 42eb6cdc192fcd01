package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import com.jaltano.nativecrashcatching.network.OkHttpClientInstance;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.advert.AdvertSDK;
import prj.iyinghun.platform.sdk.advert.GdtLogSDK;
import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.realname.VerifyNameDialogManager;
import prj.iyinghun.platform.sdk.realname.VerifyNameHelper;
import prj.iyinghun.platform.sdk.realname.VerifyNameV3Helper;
import prj.iyinghun.platform.sdk.realname.VerifyNameV3Manager;
import prj.iyinghun.platform.sdk.realname.view.RealNameDialog;
import prj.iyinghun.platform.sdk.statistics.CrashReporter;
import prj.iyinghun.platform.sdk.statistics.KickMonitor;
import prj.iyinghun.platform.sdk.statistics.PeriodStatistics;
import prj.iyinghun.platform.sdk.statistics.StatisticsUploader;
import prj.iyinghun.platform.sdk.ui.UpdateView;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;
import prj.iyinghun.platform.sdk.youyi.statistics.YouYiSDK;

/**
 * The platform's own side of each call (the "yinghun" platform). YH_Common hands every call here
 * before the channel gets it; the platform does its own work (init request, heartbeat, real-name
 * checks, statistics, pay page) and leaves answering the game to the channel, except for init
 * (whose result YH_Common waits for), the user info and the real-name form. Its callbacks are
 * named nested classes.
 */
public class YH_Platform {

    private static final YH_Platform instance = new YH_Platform();

    public static YH_Platform getInstance() {
        return instance;
    }

    /** The data onPayFail reports: message, platform order id, result code and where it failed. */
    public static HashMap<String, Object> buildPayFailInfo(String msg, String orderId, String code, String throwableClass) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("msg", msg);
        info.put("yh_order_id", orderId);
        info.put("code", code);
        info.put("class", throwableClass);
        return info;
    }

    /** The "data" object of a {"ret":0,"content":{"data":{…}}} reply, or null for any other reply. */
    public static JSONObject replyData(String body) {
        try {
            JSONObject reply = new JSONObject(body);
            if (reply.optInt("ret", -1) == 0) {
                JSONObject content = reply.optJSONObject("content");
                JSONObject data = content == null ? null : content.optJSONObject("data");
                return data == null ? new JSONObject() : data;
            }
        } catch (Exception e) {
            Log.e("bad reply : " + body);
        }
        return null;
    }

    /** The "msg" of a reply, or fallback. */
    public static String replyMsg(String body, String fallback) {
        try {
            return new JSONObject(body).optString("msg", fallback);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Asks the platform server for this game's settings (SDK_INIT) and keeps them; 64 when they
     * are kept (after the update dialog, if the reply asks for an update), 65 otherwise.
     */
    public void init(Activity activity, int orientation, boolean isDebug, String gameVersion, ICallback callback) {
        ChannelManager.getInstance().init(activity);
        HashMap<String, Object> params = new HashMap<>();
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("deviceId", ChannelManager.getInstance().getDeviceId());
        params.put("sdkVersion", ChannelManager.getInstance().getMySDKVersion());
        params.put("gameVersion", ChannelManager.getInstance().getGameVersion());
        params.put("sign", MyCommon.getSign(params));
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.SDK_INIT, params, new InitReply(activity, callback));
    }

    /** Reply of SDK_INIT. */
    private static final class InitReply implements OkHttpInterface.CallBack {
        private final Activity activity;
        private final ICallback callback;

        InitReply(Activity activity, ICallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onSuccess(int code, Call call, Response response, String body) {
            JSONObject data = replyData(body);
            if (data == null) {
                Log.e("SDK_INIT fail : " + body);
                callback.onFinished(65, MyCommon.jsonMsg(replyMsg(body, "初始化失败")));
                return;
            }
            keepInitData(data);
            StatisticsUploader.getInstance().resendSavedOnlineTime(activity);
            StatisticsUploader.getInstance().uploadData("START", null, null);
            JSONObject update = data.optJSONObject("update");
            if (update != null && update.optInt("type", 0) > 0) {
                new UpdateView(activity).showUpdate(update.optInt("type"), update.optString("notice"), update.optString("url"), new UpdateDone(callback));
            } else {
                callback.onFinished(64, MyCommon.jsonMsg("初始化成功"));
            }
        }

        @Override
        public void onFailure(int code, Call call, String message) {
            Log.e("SDK_INIT fail : " + code + " " + message);
            callback.onFinished(65, MyCommon.jsonMsg("初始化失败"));
        }
    }

    /** The update dialog let the game go on (code 0): init is done. */
    private static final class UpdateDone implements ICallback {
        private final ICallback callback;

        UpdateDone(ICallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFinished(int code, JSONObject data) {
            callback.onFinished(64, MyCommon.jsonMsg("初始化成功"));
        }
    }

    /** Keeps the settings of the init reply in ChannelManager. */
    static void keepInitData(JSONObject data) {
        ChannelManager cm = ChannelManager.getInstance();
        cm.setInitData(data);
        cm.setPlatform(data.optString("platform", ""));
        cm.setPlatformData(data.optString("platform_data", ""));
        cm.setOrientation(data.optString("orientation", ""));
        cm.setIsChecking(data.optInt("is_checking", 0));
        cm.setIsOpenGdtBuy(data.optInt("is_open_gdt_buy", 0));
        cm.setIsOpenRealName(data.optInt("is_open_real_name", 1));
        cm.setBuyActivity(data.optInt("buy_activity", 0) == 1);
        cm.setH5GameUrl(data.optString("h5_game_url", ""));
        cm.setGameSpiritUrl(data.optString("game_spirit_url", ""));
        cm.setSvipUrl(data.optString("svip_url", ""));
        cm.setShowGameSpiritButton(data.optInt("show_game_spirit", 0) == 1);
        cm.setShowSvipButton(data.optInt("show_svip", 0) == 1);
        cm.setReplaceH5Url(data.optJSONArray("replace_h5_url"));
        cm.setInitVerify_v3(data.optJSONObject("verify_v3"));
        if (data.optInt("is_switch_channel", 0) == 1 && !cm.getSwitchChannel()) {
            // The old id is read before the switch, since getChannelID answers "2" afterwards.
            cm.setOldChannelID(cm.getChannelID());
            cm.setSwitchChannel(true);
            cm.setToBnAppKey(data.optString("to_bn_app_key", ""));
            YH_Common.loadBnChannelConfig();
        }
    }

    public void login(Activity activity, ICallback callback) {
        // The channel signs the user in and answers; the platform's part starts with the login reply.
        Log.i("YH_Platform login, waiting for the channel's sign-in");
    }

    /**
     * The game's server accepted the login: the heartbeat starts, the session's online time is
     * measured from now, and the account's real-name rules are fetched and applied.
     */
    public void onLoginRsp(String loginRspJson, ICallback callback) {
        Activity activity = YH_Common.getLoginActivity();
        KickMonitor.getInstance().stop();
        KickMonitor.getInstance().init(activity);
        KickMonitor.getInstance().start();
        StatisticsUploader.getInstance().markStart();
        StatisticsUploader.getInstance().uploadData("ENTER", null, null);
        requestUserInfo(new RealNameCheck(activity));
    }

    /** Asks the platform server for the account's info (GET_REAL_NAME_INFO) and keeps it in UserInfo. */
    void requestUserInfo(ICallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("uid", UserInfo.getInstance().getUid());
        params.put("token", UserInfo.getInstance().getToken());
        params.put("sign", MyCommon.getSign(params));
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.GET_REAL_NAME_INFO, params, new UserInfoReply(callback));
    }

    /** Reply of GET_REAL_NAME_INFO: 1 and the account's info, or 0 and why not. */
    private static final class UserInfoReply implements OkHttpInterface.CallBack {
        private final ICallback callback;

        UserInfoReply(ICallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(int code, Call call, Response response, String body) {
            JSONObject data = replyData(body);
            if (data == null) {
                callback.onFinished(0, MyCommon.jsonMsg(replyMsg(body, "获取用户信息失败")));
                return;
            }
            UserInfo user = UserInfo.getInstance();
            user.setReal_name(data.optString("real_name", ""));
            user.setIdCard(data.optString("id_card", ""));
            JSONObject verify = data.optJSONObject("verify_v3");
            user.setInfoVerify_v3(verify == null ? null : new Gson().fromJson(verify.toString(), UserInfo.InfoVerifyV3.class));
            callback.onFinished(1, data);
        }

        @Override
        public void onFailure(int code, Call call, String message) {
            callback.onFinished(0, MyCommon.jsonMsg("获取用户信息失败"));
        }
    }

    /** With the account's info known, runs the real-name and play-time checks. */
    private static final class RealNameCheck implements ICallback, VerifyNameHelper.OnVerifyNameHelperListener {
        private final Activity activity;

        RealNameCheck(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onFinished(int code, JSONObject data) {
            if (code != 1) {
                Log.e("real-name info not known, no check : " + data);
                return;
            }
            VerifyNameV3Helper helper = new VerifyNameV3Helper(data.optString("is_verify_v3", ""));
            helper.setOnVerifyNameHelperListener(this);
            helper.verifyStart();
        }

        @Override
        public void finish() {
            Log.i("real-name check done, the game goes on");
        }

        @Override
        public void exitGame() {
            Log.i("real-name check ends the game");
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /** The platform's real-name form: 1 and the account's info once bound, 0 when closed. */
    public void showRealName(Activity activity, ICallback callback) {
        RealNameDialog dialog = new RealNameDialog(activity);
        dialog.setOnRealNameListener(new RealNameAnswer(callback));
        dialog.show();
    }

    /** Answers showRealName from the form. */
    private static final class RealNameAnswer implements RealNameDialog.OnRealNameListener {
        private final ICallback callback;

        RealNameAnswer(ICallback callback) {
            this.callback = callback;
        }

        @Override
        public void onBound(JSONObject data) {
            try {
                data.put("msg", "实名认证成功");
            } catch (Exception e) {
                Log.e("showRealName : " + e);
            }
            callback.onFinished(1, data);
        }

        @Override
        public void onClose() {
            callback.onFinished(0, MyCommon.jsonMsg("取消实名认证"));
        }
    }

    public void getUserInfo(Activity activity, ICallback callback) {
        requestUserInfo(callback);
    }

    public void updateUserInfo(Activity activity, HashMap<String, Object> info) {
        Log.i("updateUserInfo : " + info);
    }

    public void setOnRnListener(Activity activity, ICallback callback) {
        Log.i("setOnRnListener");
    }

    /** The account leaves: heartbeat, play-time counters, real-name prompt and the account are stopped and forgotten. */
    public void logout(Activity activity, ICallback callback) {
        KickMonitor.getInstance().stop();
        VerifyNameV3Manager.getInstance().stopTime();
        VerifyNameV3Manager.getInstance().stopChildTime();
        VerifyNameDialogManager.getInstance().reset();
        YouYiSDK.getInstance().logout();
        UserInfo.getInstance().Logout();
    }

    /** The platform's own pay page (native or web, as the init reply says) takes the order and answers. */
    public void buy(Activity activity, HashMap<String, Object> orderInfo, ICallback callback) {
        BuyManager.getInstance().startBuy(activity, orderInfo, callback);
    }

    public void showGameSpirit(Activity activity) {
        openPage(activity, ChannelManager.getInstance().getGameSpiritUrl());
    }

    public void showSvipWindow(Activity activity) {
        openPage(activity, ChannelManager.getInstance().getSvipUrl());
    }

    /** Opens a platform page (the URLs come from the init reply). */
    private static void openPage(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(WebViewActivity.PARAM_URL, url);
        activity.startActivity(intent);
    }

    public void exit(Activity activity, ICallback callback) {
        AdvertSDK.getInstance().exitGame(activity);
    }

    public void onCreate(Activity activity) {
        AdvertSDK.getInstance().onCreate(activity);
    }

    public void onStart(Activity activity) {
        AdvertSDK.getInstance().onStart(activity);
    }

    public void onRestart(Activity activity) {
        Log.i("YH_Platform onRestart");
    }

    /** The game is in the background: the play-time counters stop. */
    public void onPause(Activity activity) {
        VerifyNameV3Manager.getInstance().suspend();
        VerifyNameV3Manager.getInstance().suspendChild();
        AdvertSDK.getInstance().onPause(activity);
    }

    /** The game is back: the play-time counters and the period timer go on. */
    public void onResume(Activity activity) {
        VerifyNameV3Manager.getInstance().reStart();
        VerifyNameV3Manager.getInstance().reStartChild();
        PeriodStatistics.getInstance().startTimer();
        GdtLogSDK.getInstance().onResume(activity);
        AdvertSDK.getInstance().onResume(activity);
    }

    public void onStop(Activity activity) {
        AdvertSDK.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        AdvertSDK.getInstance().onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.i("YH_Platform onNewIntent");
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        Log.i("YH_Platform onWindowFocusChanged " + hasFocus);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i("YH_Platform onActivityResult " + requestCode + " " + resultCode);
    }

    public void onUploadGameStart(Activity activity, HashMap<String, Object> info) {
        Log.i("onUploadGameStart : " + info);
    }

    public void onUploadLoginRsp(Activity activity, HashMap<String, Object> info) {
        Log.i("onUploadLoginRsp : " + info);
    }

    public void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
        StatisticsUploader.getInstance().uploadData("ROLE", roleInfo, null);
    }

    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        StatisticsUploader.getInstance().uploadData("GAME", roleInfo, null);
    }

    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        StatisticsUploader.getInstance().uploadData("ROLEUPDATE", roleInfo, null);
    }

    public void onReportTaskEvent(Activity activity, String taskName, HashMap<String, Object> roleInfo) {
        StatisticsUploader.getInstance().uploadTask(taskName, roleInfo);
    }

    public void onBuyItem(Activity activity, HashMap<String, Object> roleInfo, HashMap<String, Object> itemInfo) {
        StatisticsUploader.getInstance().uploadData("CONSUME", roleInfo, itemInfo);
    }

    /** A payment that did not go through (33, 34, 37) is reported with the SDK's error events. */
    public void onPayFail(Activity activity, HashMap<String, Object> info) {
        CrashReporter.getInstance().uploadErrInfo("支付-支付未完成", MyCommon.mapJsonString(info), true);
    }

    /**
     * Reply of the order request (GET_ORDER_URL): 38 with the order (orderId, sign, notifyUrl,
     * exchangeRate), else 39 with a message. It answers every outcome, since the answer is what
     * closes the pay dialog.
     */
    static final class OrderReply implements OkHttpInterface.CallBack {

        private final ICallback callback;

        OrderReply(ICallback callback) {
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

    /**
     * Shows the platform's exit dialog on the game's activity; confirming answers 27, cancelling only
     * closes the dialog.
     */
    static final class ExitDialog implements Runnable, DialogInterface.OnClickListener {

        private final Activity activity;
        private final ICallback callback;

        ExitDialog(Activity activity, ICallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void run() {
            new AlertDialog.Builder(activity)
                    .setTitle("退出游戏")
                    .setMessage("确定要退出游戏吗？")
                    .setPositiveButton("确定", this)
                    .setNegativeButton("取消", null)
                    .show();
        }

        /** The confirm button. */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            callback.onFinished(27, MyCommon.jsonMsg("退出游戏"));
        }
    }

    /**
     * Reply of the pay switch (IS_OPEN_URL): 48 when the platform's own pay page is open, 49
     * otherwise.
     */
    static final class PaySwitchReply implements OkHttpInterface.CallBack {

        private final ICallback callback;

        PaySwitchReply(ICallback callback) {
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
}
