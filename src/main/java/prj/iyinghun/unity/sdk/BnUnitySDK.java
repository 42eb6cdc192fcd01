/*
 * Bridges a Unity game to the YH_Platform SDK through the single instance from getInstance. Unity
 * calls the BnUnityAction and BnUploadAction methods, and each forwards to YH_Platform with
 * UnityPlayer.currentActivity. Results come back through the *CallBack methods, which send a
 * string to Unity with UnitySendMessage. The callback field, set by init, names the Unity
 * GameObject that receives those messages, and until it holds a non-empty name every result method
 * sends nothing. init must therefore run first; it runs the permission step from getPermission and
 * initialises the platform only when that step reports 66.
 */
package prj.iyinghun.unity.sdk;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.statistics.CrashReporter;
import prj.iyinghun.unity.sdk.iapi.BnUnityAction;
import prj.iyinghun.unity.sdk.iapi.BnUnityCallBack;
import prj.iyinghun.unity.sdk.iapi.BnUploadAction;

/**
 * Implements all three bridge interfaces, so one object both receives calls from Unity and reports
 * results back to it.
 */
public class BnUnitySDK implements BnUnityAction, BnUnityCallBack, BnUploadAction {

    /**
     * Created lazily by getInstance and kept for the life of the process. It holds the callback
     * target used by all later calls.
     */
    private static BnUnitySDK bnUnitySdk;

    /**
     * The second null check inside the lock stops a thread that waited on the lock from creating
     * another instance after a different thread has already made one.
     */
    public static BnUnitySDK getInstance() {
        if (bnUnitySdk == null) {
            synchronized (BnUnitySDK.class) {
                if (bnUnitySdk == null) {
                    bnUnitySdk = new BnUnitySDK();
                }
            }
        }
        return bnUnitySdk;
    }

    /**
     * Name of the Unity GameObject passed to UnitySendMessage. It is null until init runs, and
     * each result method skips sending while it is null or empty.
     */
    private String callback;

    /**
     * All bridge logs share the FX_UNITY tag with a [BnUnitySdk] prefix, so one log filter shows
     * the whole call flow.
     */
    final void showLog(String msg) {
        Log.d("FX_UNITY", "[BnUnitySdk] " + msg);
    }

    /**
     * 获取权限
     */
    public void getPermission(Activity activity, ICallback listener) {
        // Only apps targeting API 23 or above request runtime permissions here. Older targets are
        // answered with 66 at once, the code init waits for, so init proceeds without any prompt.
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            try {
                // The game's permission config is read as a JSON array of permission names with
                // duplicates dropped, so ["a","a","b"] becomes [a, b]. A parse error stops the
                // filling partway. The request below still runs with whatever was gathered, which
                // may be an empty list.
                String gamePermission = SdkInfo.getInstance().getGamePermissionConfig(activity);
                showLog("Game Permission : " + gamePermission);
                if (!TextUtils.isEmpty(gamePermission)) {
                    JSONArray permissionArray = new JSONArray(gamePermission);
                    for (int i = 0; i < permissionArray.length(); i++) {
                        if (!permissionList.contains(permissionArray.get(i).toString())) {
                            permissionList.add(permissionArray.get(i).toString());
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            showLog("onRequestRunPermission Start , PermissionList : " + permissionList);
            // Only the result code is passed on to the listener; the platform's data object is
            // replaced with null.
            YH_Platform.getInstance().onRequestRunPermission(activity, permissionList, new ICallback() {
                @Override
                public final void onFinished(int code, JSONObject data) {
                    listener.onFinished(code, null);
                }
            });
        } else {
            showLog("onRequestRunPermission Start , api < 23");
            listener.onFinished(66, null);
        }
    }

    /**
     * callback is stored before the permission step so that initCallBack, reached later from the
     * platform callback, can address Unity. If the permission step yields any code other than 66,
     * only a log line is written and Unity never gets an initCallBack.
     */
    @Override
    public void init(int orientation, boolean isDebug, String gameVersion, String callback) {
        this.callback = callback;
        getPermission(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public final void onFinished(int code, JSONObject jsonObject) {
                if (code == 66) {
                    showLog("Init Start , Orientation : " + orientation + " , isDebug : " + isDebug + " , gameVersion : " + gameVersion + " , callback : " + callback);
                    YH_Platform.getInstance().init(UnityPlayer.currentActivity, orientation, isDebug, gameVersion, new ICallback() {
                        @Override
                        public final void onFinished(int retCode, JSONObject data) {
                            initCallBack(retCode, data);
                        }
                    });
                } else {
                    showLog("onRequestRunPermission Fail");
                }
            }
        });
    }

    /**
     * The three IDs are read synchronously and sent in the same call. getSDKConfigInfoCallBack
     * fetches them again from YH_Platform rather than reading its parameters.
     */
    @Override
    public void getSDKConfigInfo() {
        showLog("getSDKConfigInfo Start");
        getSDKConfigInfoCallBack(YH_Platform.getInstance().getGameID(), YH_Platform.getInstance().getChannelID(), YH_Platform.getInstance().getAppID());
    }

    /**
     * A login result of 6 is reported to Unity as a logout with code 21 and a message object, not
     * as a login. Every other code goes to loginCallBack.
     */
    @Override
    public void login() {
        showLog("login Start");
        YH_Platform.getInstance().login(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                if (retCode == 6) {
                    logoutCallBack(21, MyCommon.jsonMsg("注销成功"));
                } else {
                    loginCallBack(retCode, data);
                }
            }
        });
    }

    /**
     * The string from Unity is handed to onLoginRsp unchanged. Its outcome reaches Unity only
     * through loginRspCallBack.
     */
    @Override
    public void loginRsp(String code) {
        showLog("loginRsp Start , Data : " + code);
        YH_Platform.getInstance().onLoginRsp(code, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                loginRspCallBack(retCode, data);
            }
        });
    }

    @Override
    public void getUserInfo() {
        showLog("getUserInfo Start");
        YH_Platform.getInstance().getUserInfo(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                getUserInfoCallBack(retCode, data);
            }
        });
    }

    @Override
    public void showRealName() {
        showLog("showRealName Start");
        YH_Platform.getInstance().showRealName(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                showRealNameCallBack(retCode, data);
            }
        });
    }

    /**
     * The outcome goes to logoutCallBack. That same Unity method also receives the code 21
     * produced when login reports 6.
     */
    @Override
    public void logout() {
        showLog("logout Start");
        YH_Platform.getInstance().logout(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                logoutCallBack(retCode, data);
            }
        });
    }

    /**
     * Missing keys give null through opt, so the map always has all fifteen keys, some possibly
     * null, and values keep their JSON types. If orderInfo is not valid JSON, the catch only logs
     * it and payCallBack is never called, so Unity receives no payment result.
     */
    @Override
    public void pay(String orderInfo) {
        showLog("pay Start , OrderInfo :  " + orderInfo);
        try {
            JSONObject orderJson = new JSONObject(orderInfo);
            HashMap<String, Object> orderData = new HashMap<>();
            orderData.put("cp_order_id", orderJson.opt("cp_order_id"));
            orderData.put("role_id", orderJson.opt("role_id"));
            orderData.put("role_name", orderJson.opt("role_name"));
            orderData.put("role_level", orderJson.opt("role_level"));
            orderData.put("vip_level", orderJson.opt("vip_level"));
            orderData.put("server_id", orderJson.opt("server_id"));
            orderData.put("server_name", orderJson.opt("server_name"));
            orderData.put("amount", orderJson.opt("amount"));
            orderData.put("product_count", orderJson.opt("product_count"));
            orderData.put("product_name", orderJson.opt("product_name"));
            orderData.put("product_type", orderJson.opt("product_type"));
            orderData.put("product_id", orderJson.opt("product_id"));
            orderData.put("desc", orderJson.opt("desc"));
            orderData.put("rate", orderJson.opt("rate"));
            orderData.put("notify_url", orderJson.opt("notify_url"));

            YH_Platform.getInstance().buy(UnityPlayer.currentActivity, orderData, new ICallback() {
                @Override
                public void onFinished(int retCode, JSONObject data) {
                    payCallBack(retCode, data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showLog("pay Fail , Msg :  " + e.getMessage());
        }
    }


    /**
     * The platform answers with a boolean directly, so the result is sent to Unity within this
     * same call.
     */
    @Override
    public void isShowGameSpiritButton() {
        showLog("isShowGameSpiritButton Start");
        isShowGameSpiritButtonCallBack(YH_Platform.getInstance().isShowGameSpiritButton());
    }

    /**
     * Nothing is reported back to Unity for this action; the platform is only asked to show the
     * window.
     */
    @Override
    public void showGameSpirit() {
        showLog("showGameSpirit Start");
        YH_Platform.getInstance().showGameSpirit(UnityPlayer.currentActivity);
    }

    @Override
    public void isShowSvipButton() {
        showLog("isShowSvipButton Start");
        isShowSvipButtonCallBack(YH_Platform.getInstance().isShowSvipButton());
    }

    @Override
    public void showSvipWindow() {
        showLog("showSvipWindow Start");
        YH_Platform.getInstance().showSvipWindow(UnityPlayer.currentActivity);

    }

    /**
     * Only a result of 27 ends the app: the activity is finished, the process is killed, and then
     * System.exit(0) runs. Other codes send nothing to Unity from this method.
     */
    @Override
    public void exit() {
        showLog("exit Start");
        YH_Platform.getInstance().exit(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                if (retCode == 27) {
                    try {
                        showLog("exit Success , kill process");
                        UnityPlayer.currentActivity.finish();
                        int pid = android.os.Process.myPid();
                        if (pid != 0) {
                            android.os.Process.killProcess(pid);
                        }
                        System.exit(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Role JSON that fails to parse is logged and dropped, so neither the platform nor Unity hears
     * of it. onLoginRoleInfo and onUpdateRoleInfo below handle failures the same way.
     */
    @Override
    public void onUploadCreateRole(String roleInfo) {
        showLog("start onUploadCreateRole , RoleInfo : " + roleInfo);
        try {
            HashMap<String, Object> roleInfoMap = getRoleInfo(roleInfo);
            YH_Platform.getInstance().onUploadCreateRole(UnityPlayer.currentActivity, roleInfoMap);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("onUploadCreateRole Fail , Msg : " + e.getMessage());
        }
    }

    @Override
    public void onLoginRoleInfo(String roleInfo) {
        showLog("start onLoginRoleInfo , RoleInfo : " + roleInfo);

        try {
            HashMap<String, Object> roleInfoMap = getRoleInfo(roleInfo);
            YH_Platform.getInstance().onLoginRoleInfo(UnityPlayer.currentActivity, roleInfoMap);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("onLoginRoleInfo Fail , Msg : " + e.getMessage());
        }
    }

    @Override
    public void onUpdateRoleInfo(String roleInfo) {
        showLog("start onUpdateRoleInfo , RoleInfo : " + roleInfo);
        try {
            HashMap<String, Object> roleInfoMap = getRoleInfo(roleInfo);
            YH_Platform.getInstance().onUpdateRoleInfo(UnityPlayer.currentActivity, roleInfoMap);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("onUpdateRoleInfo Fail , Msg : " + e.getMessage());
        }
    }

    /**
     * Copies ten fixed keys from the JSON under the same names, and absent keys map to null.
     * Example: {"uid":"u1","rid":7} gives uid=u1, rid=7 and the other eight keys null. Invalid
     * input throws JSONException, which every caller catches.
     */
    private HashMap<String, Object> getRoleInfo(String roleInfo) throws Exception {
        JSONObject roleInfoJson = new JSONObject(roleInfo);
        HashMap<String, Object> roleInfoMap = new HashMap<>();
        roleInfoMap.put("uid", roleInfoJson.opt("uid"));
        roleInfoMap.put("rid", roleInfoJson.opt("rid"));
        roleInfoMap.put("rn", roleInfoJson.opt("rn"));
        roleInfoMap.put("rl", roleInfoJson.opt("rl"));
        roleInfoMap.put("vl", roleInfoJson.opt("vl"));
        roleInfoMap.put("sid", roleInfoJson.opt("sid"));
        roleInfoMap.put("sn", roleInfoJson.opt("sn"));
        roleInfoMap.put("rcoin", roleInfoJson.opt("rcoin"));
        roleInfoMap.put("party", roleInfoJson.opt("party"));
        roleInfoMap.put("rctime", roleInfoJson.opt("rctime"));
        return roleInfoMap;
    }

    /**
     * taskName is passed straight through; only roleInfo is parsed.
     */
    @Override
    public void onReportTaskEvent(String roleInfo, String taskName) {
        showLog("onReportTaskEvent Start , taskName : " + taskName + " , RoleInfo : " + roleInfo);
        try {
            HashMap<String, Object> roleInfoMap = getRoleInfo(roleInfo);
            YH_Platform.getInstance().onReportTaskEvent(UnityPlayer.currentActivity, taskName, roleInfoMap);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("onReportTaskEvent Fail , Msg : " + e.getMessage());
        }
    }

    /**
     * Both strings must parse. If either fails, nothing reaches the platform, because both maps
     * are built before the call.
     */
    @Override
    public void onBuyItem(String roleInfo, String itemInfo) {
        showLog("onBuyItem Start , RoleInfo : " + roleInfo + " , OrderInfo : " + itemInfo);
        try {
            HashMap<String, Object> roleInfoMap = getRoleInfo(roleInfo);
            HashMap<String, Object> buyInfoMap = getBuyInfo(itemInfo);
            YH_Platform.getInstance().onBuyItem(UnityPlayer.currentActivity, roleInfoMap, buyInfoMap);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("onBuyItem Fail , Msg : " + e.getMessage());
        }
    }

    /**
     * Works the same way as getRoleInfo, but with nine purchase keys. rcoin appears in both maps,
     * and each value is taken from its own JSON string.
     */
    private HashMap<String, Object> getBuyInfo(String buyInfo) throws Exception {
        JSONObject buyInfoJson = new JSONObject(buyInfo);
        HashMap<String, Object> buyInfoMap = new HashMap<>();
        buyInfoMap.put("isPay", buyInfoJson.opt("isPay"));
        buyInfoMap.put("isGain", buyInfoJson.opt("isGain"));
        buyInfoMap.put("bind", buyInfoJson.opt("bind"));
        buyInfoMap.put("coin", buyInfoJson.opt("coin"));
        buyInfoMap.put("rcoin", buyInfoJson.opt("rcoin"));
        buyInfoMap.put("icount", buyInfoJson.opt("icount"));
        buyInfoMap.put("idecs", buyInfoJson.opt("idecs"));
        buyInfoMap.put("iname", buyInfoJson.opt("iname"));
        buyInfoMap.put("aname", buyInfoJson.opt("aname"));
        return buyInfoMap;
    }

    /**
     * Result callbacks follow this pattern: null data becomes a new object, retCode is written
     * into it, and the JSON text goes to the Unity method of the same name. retCode is put into
     * the caller's own JSONObject, overwriting any existing retCode key. Example: code 0 with
     * {"k":"v"} sends {"k":"v","retCode":0}. A failure is logged and reported through
     * CrashReporter with a label naming the callback.
     */
    @Override
    public void initCallBack(int code, JSONObject data) {
        if (!TextUtils.isEmpty(callback)) {
            try {
                JSONObject jsonObject = data == null ? new JSONObject() : data;
                jsonObject.put("retCode", code);
                showLog("initCallBack Start , callback : " + jsonObject.toString());
                UnityPlayer.UnitySendMessage(callback, "initCallBack", jsonObject.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                showLog("initCallBack Fail , Msg : " + e.getMessage());
                CrashReporter.getInstance().reportThrowable("Unity-回调初始化结果给研发失败", e);
            }
        }
    }

    /**
     * The JSON with gameID, channelID and appID is built even when callback is empty, but it is
     * only sent when callback is set. There is no retCode field here.
     */
    @Override
    public void getSDKConfigInfoCallBack(String gameId, String channelId, String appId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameID", YH_Platform.getInstance().getGameID());
            jsonObject.put("channelID", YH_Platform.getInstance().getChannelID());
            jsonObject.put("appID", YH_Platform.getInstance().getAppID());
            if (!TextUtils.isEmpty(callback)) {
                showLog("getSDKConfigInfoCallBack Start , callback : " + jsonObject.toString());
                UnityPlayer.UnitySendMessage(callback, "getSDKConfigInfoCallBack", jsonObject.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            showLog("getSDKConfigInfoCallBack Fail , Msg : " + e.getMessage());
            CrashReporter.getInstance().reportThrowable("Unity-回调SDK参数给研发失败", e);
        }
    }

    /**
     * Follows the pattern of initCallBack. It receives every login result except 6.
     */
    @Override
    public void loginCallBack(int code, JSONObject data) {
        if (!TextUtils.isEmpty(callback)) {
            try {
                JSONObject jsonObject = data == null ? new JSONObject() : data;
                jsonObject.put("retCode", code);
                showLog("loginCallBack Start , callback : " + jsonObject.toString());
                UnityPlayer.UnitySendMessage(callback, "loginCallBack", jsonObject.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                showLog("loginCallBack Fail , Msg : " + e.getMessage());
                CrashReporter.getInstance().reportThrowable("Unity-回调登录结果给研发失败", e);
            }
        }
    }

    @Override
    public void loginRspCallBack(int code, JSONObject data) {
        if (!TextUtils.isEmpty(callback)) {
            try {
                JSONObject jsonObject = data == null ? new JSONObject() : data;
                jsonObject.put("retCode", code);
                showLog("loginRspCallBack Start , callback : " + jsonObject.toString());
                UnityPlayer.UnitySendMessage(callback, "loginRspCallBack", jsonObject.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                showLog("loginRspCallBack Fail , Msg : " + e.getMessage());
                CrashReporter.getInstance().reportThrowable("Unity-回调二次验证结果给研发失败", e);
            }
        }
    }

    @Override
    public void getUserInfoCallBack(int code, JSONObject data) {
        if (!TextUtils.isEmpty(callback)) {
            try {
                JSONObject jsonObject = data == null ? new JSONObject() : data;
                jsonObject.put("retCode", code);
                showLog("getUserInfoCallBack Start , callback : " + jsonObject.toString());
                UnityPlayer.UnitySendMessage(callback, "getUserInfoCallBack", jsonObject.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                showLog("getUserInfoCallBack Fail , Msg : " + e.getMessage());
                CrashReporter.getInstance().reportThrowable("Unity-回调用户信息结果给研发失败", e);
            }
        }
    }

    @Override
    public void showRealNameCallBack(int code, JSONObject data) {
        if (!TextUtils.isEmpty(callback)) {
            try {
                JSONObject jsonObject = data == null ? new JSONObject() : data;
                jsonObject.put("retCode", code);
                showLog("showRealNameCallBack Start , callback : " + jsonObject.toString());
                UnityPlayer.UnitySendMessage(callback, "showRealNameCallBack", jsonObject.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                showLog("showRealNameCallBack Fail , Msg : " + e.getMessage());
                CrashReporter.getInstance().reportThrowable("Unity-回调实名认证结果给研发失败", e);
            }
        }
    }

    @Override
    public void logoutCallBack(int code, JSONObject data) {
        if (!TextUtils.isEmpty(callback)) {
            try {
                JSONObject jsonObject = data == null ? new JSONObject() : data;
                jsonObject.put("retCode", code);
                showLog("logoutCallBack Start , callback : " + jsonObject.toString());
                UnityPlayer.UnitySendMessage(callback, "logoutCallBack", jsonObject.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                showLog("logoutCallBack Fail , Msg : " + e.getMessage());
                CrashReporter.getInstance().reportThrowable("Unity-回调注销结果给研发失败", e);
            }
        }
    }

    /**
     * Reached only after the order JSON has parsed and the platform has replied.
     */
    @Override
    public void payCallBack(int code, JSONObject data) {
        if (!TextUtils.isEmpty(callback)) {
            try {
                JSONObject jsonObject = data == null ? new JSONObject() : data;
                jsonObject.put("retCode", code);
                showLog("payCallBack Start , callback : " + jsonObject.toString());
                UnityPlayer.UnitySendMessage(callback, "payCallBack", jsonObject.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                showLog("payCallBack Fail , Msg : " + e.getMessage());
                CrashReporter.getInstance().reportThrowable("Unity-回调支付结果给研发失败", e);
            }
        }
    }

    /**
     * The boolean is sent as the plain text true or false, not as JSON, and no retCode is added.
     * isShowSvipButtonCallBack below works the same way.
     */
    @Override
    public void isShowGameSpiritButtonCallBack(boolean state) {
        if (!TextUtils.isEmpty(callback)) {
            showLog("isShowGameSpiritButtonCallBack Start , " + state);
            UnityPlayer.UnitySendMessage(callback, "isShowGameSpiritButtonCallBack", "" + state);
        }
    }

    @Override
    public void isShowSvipButtonCallBack(boolean state) {
        if (!TextUtils.isEmpty(callback)) {
            showLog("isShowSvipButtonCallBack Start , " + state);
            UnityPlayer.UnitySendMessage(callback, "isShowSvipButtonCallBack", "" + state);
        }
    }

    /**
     * Follows the pattern of initCallBack under the Unity method name exitCallBack.
     */
    @Override
    public void exitCallBack(int code, JSONObject data) {
        if (!TextUtils.isEmpty(callback)) {
            try {
                JSONObject jsonObject = data == null ? new JSONObject() : data;
                jsonObject.put("retCode", code);
                showLog("exitCallBack Start , callback : " + jsonObject.toString());
                UnityPlayer.UnitySendMessage(callback, "exitCallBack", jsonObject.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                showLog("exitCallBack Fail , Msg : " + e.getMessage());
                CrashReporter.getInstance().reportThrowable("Unity-回调退出游戏结果给研发失败", e);
            }
        }
    }

    /**
     * 获取GameID
     */
    public void getGameId() {
        // The ID is sent as the bare string from YH_Platform, not wrapped in JSON, to a Unity
        // method named getGameId. getChannelId and getAppId below do the same with their own IDs.
        showLog("getGameId Start");
        if (!TextUtils.isEmpty(callback)) {
            UnityPlayer.UnitySendMessage(callback, "getGameId", YH_Platform.getInstance().getGameID());
        }
    }

    public void getChannelId() {
        showLog("getChannelId Start");
        if (!TextUtils.isEmpty(callback)) {
            UnityPlayer.UnitySendMessage(callback, "getChannelId", YH_Platform.getInstance().getChannelID());
        }
    }

    public void getAppId() {
        showLog("getAppId Start");
        if (!TextUtils.isEmpty(callback)) {
            UnityPlayer.UnitySendMessage(callback, "getAppId", YH_Platform.getInstance().getAppID());
        }
    }
}
