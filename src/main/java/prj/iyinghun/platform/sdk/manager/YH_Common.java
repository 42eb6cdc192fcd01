/*
 * Routes each game-facing SDK call through one shared object: most calls check the static init
 * flag, the stored uid and their arguments, then forward first to YH_Platform when
 * ChannelManager.isRequestYh() is true and then to the channel implementation held in channelApi.
 * loadChannelConfig must run before any forwarding call, because it starts statistics, crash
 * reporting and MiitUtils and fills channelApi by reflection, falling back to TestInstantializer.
 * init stores initActivity and sets the initialized flag only after both the platform and the
 * channel report code 64, and many later calls return early while that flag is false. login and
 * onLoginRsp fill UserInfo, whose uid gates payment and role reporting. Payment runs through buy,
 * an optional real-name limit check, startBuy with its one-at-a-time dialog, then a direct channel
 * buy, a platform buy or a server order request in requestOrderInfo, with dismissPayDialog
 * releasing the guard.
 */
package prj.iyinghun.platform.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.YH_Application;
import prj.iyinghun.platform.sdk.advert.GdtLogSDK;
import prj.iyinghun.platform.sdk.advert.entity.AdvertEntity;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.MiitUtils;
import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import com.jaltano.nativecrashcatching.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.realname.VerifNameLimitHelper;
import prj.iyinghun.platform.sdk.statistics.CrashReporter;
import prj.iyinghun.platform.sdk.statistics.PeriodStatistics;
import prj.iyinghun.platform.sdk.statistics.RequestParams;
import prj.iyinghun.platform.sdk.statistics.StatisticsUploader;
import prj.iyinghun.platform.sdk.statistics.manager.StatisticsManager;
import prj.iyinghun.platform.sdk.test.TestInstantializer;

/**
 * Nearly all state is static, so it is shared across every caller. getInstance returns the object
 * built in the static block; orientation, className and payParams are instance fields on that
 * object.
 */
@SuppressLint("StaticFieldLeak")
public class YH_Common implements IAppStatus, IAppStatus.Update, IAppStatus.YH_Update {
    /**
     * Filled by loadChannelConfig or loadBnChannelConfig. The forwarding methods below call into
     * it without a null check, so one of those loaders must have run before init, login or any
     * lifecycle forwarder.
     */
    static ChannelAPI channelApi;
    private static final YH_Common instance;
    /**
     * Stored by the five-argument init once the permission, already-initialized and null checks
     * pass, even if the platform or channel init later fails. updateUserInfo, showGameSpirit,
     * showSvipWindow and exit refuse to run while it is null, and the order and pay-switch
     * requests read channel XML through it.
     */
    private static Activity initActivity;
    /**
     * Stored by login; onLoginRsp uses it for its toast on empty input and for the GdtLogSDK
     * check.
     */
    private static Activity loginActivity;
    /**
     * Holds the wrapped callback built in login, not the caller's own one, so anything calling it
     * gets the uid/extra normalising and the login statistics.
     */
    private static ICallback loginCallback;
    /**
     * Set true by the channel init callback on code 64 or by setInitStatus; login, onLoginRsp,
     * payment and role reporting all bail out while it is false.
     */
    private static boolean initialized = false;
    private static boolean channelLoaded = false;
    /**
     * Guard for startBuy: true from the moment the progress dialog is shown until dismissPayDialog
     * runs.
     */
    private static boolean payInProgress = false;
    private static ProgressDialog payDialog;
    /**
     * Starts as sensor landscape and is overwritten by the five-argument init and by
     * setOrientation.
     */
    int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    /**
     * Used as the origin tag in payment error JSON; for this class getSimpleName() gives
     * "YH_Common", so tags read like "YH_Common,buy()".
     */
    private String className = this.getClass().getSimpleName();
    /**
     * Order map of the current purchase. startBuy points it at the caller's own orderInfo map,
     * requestOrderInfo sets it again after adding server order fields, and buy's wrapped callback
     * hands it to StatisticsManager.onPay and then swaps in a new empty map.
     */
    private HashMap<String, Object> payParams = new HashMap<>();

    /**
     * Returns the object made in the static block; every call returns that same reference.
     */
    public static YH_Common getInstance() {
        return instance;
    }

    public static Activity getInitActivity() {
        return initActivity;
    }

    public static Activity getLoginActivity() {
        return loginActivity;
    }

    public static ICallback getLoginCallback() {
        return loginCallback;
    }


    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    static {
        // Built once when the class loads, so getInstance never returns null.
        instance = new YH_Common();
    }

    /**
     * Runs the process-wide setup in a fixed order: statistics, the Gdt log SDK when
     * ChannelManager flags it, crash reporting, the WebView directory suffix, MiitUtils, and only
     * then the channel implementation. Everything here reads YH_Application.context, so that must
     * be set first. Returns true only when the reflective load succeeded; false means the test
     * implementation from TestInstantializer is now in channelApi.
     */
    public static boolean loadChannelConfig() {
        StatisticsManager statisticsManager = StatisticsManager.getInstance();
        Log.d("[StatisticsManager] applicationInit start");
        statisticsManager.initSdk(YH_Application.context);
        if (ChannelManager.getInstance().isGdtSdk(YH_Application.context)) {
            GdtLogSDK.getInstance().init(YH_Application.context);
        }

        CrashReporter.getInstance().init(YH_Application.context);
        // From Android P on, WebView data directories can't be shared between processes, so each
        // process gets its own suffix from its process name. setDataDirectorySuffix throws
        // IllegalStateException if a WebView already exists in the process; the catch only prints
        // it and setup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                String processName = Application.getProcessName();
                Log.d("adapter webview from androidP and process " + processName);
                WebView.setDataDirectorySuffix(processName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MiitUtils.getInstance().init(YH_Application.context);
        Log.i("开始加载 SDK 配置");
        try {
            // Looks up a static no-argument instantialize method by class name and invokes it with
            // a null target because it is static. Any of the five reflective exceptions below is
            // logged and leaves channelLoaded false, which sends control to the test fallback.
            channelApi = (ChannelAPI) Class.forName("prj.iyinghun.platform.sdk.manager.Instantializer")
                    .getMethod("instantialize").invoke(null);
            channelLoaded = true;
            Log.i("加载 渠道 SDK 配置 成功");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e.getMessage());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e.getMessage());
        }

        // With no channel class present, channelApi still gets a working implementation, so later
        // forwarding calls have something to call.
        if (!channelLoaded) {
            Log.i("开始加载 test SDK 配置");
            channelApi = TestInstantializer.instantialize();
        }

        return channelLoaded;
    }

    /**
     * Replaces channelApi with the implementation from a different class. Any Throwable is caught;
     * on failure channelApi keeps whatever it held before, the error goes to CrashReporter, and
     * channelLoaded is left untouched.
     */
    public static void loadBnChannelConfig() {
        Log.i("开始加载 冰鸟SDK 配置");
        try {
            channelApi = (ChannelAPI) Class.forName("prj.iyinghun.platform.sdk.manager.Bn_Instantializer")
                    .getMethod("instantialize").invoke(null);
            Log.i("加载 冰鸟 SDK 配置 成功");
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("加载 冰鸟 SDK 配置 失败 , 切换渠道失败");
            CrashReporter.getInstance().reportThrowable("切冰鸟-加载冰鸟SDK配置失败", e);
        }
    }

    /**
     * Writes the shared flag directly. Setting false makes the next init run the full platform and
     * channel sequence again; setting true lets the guarded calls proceed without that sequence.
     */
    public void setInitStatus(boolean flag) {
        YH_Common.initialized = flag;
    }

    /**
     * 初始化
     */
    @Override
    public void init(final Activity activity, InitConfig initConfig,
                     final ICallback callback) {
        // The callback is checked first because every other outcome is reported through it; with
        // no callback the call returns silently, and with no activity the caller gets code 65.
        Log.d("permission init start");

        if (callback == null) {
            Log.d("init callback is null");
            return;
        }

        if (activity == null) {
            callback.onFinished(65, MyCommon.jsonMsg("Activity对象为空"));
            return;
        }

        if (initConfig == null) {
            Log.d("initConfig is null");
            // A missing config falls back to a sensor-landscape InitConfig and still goes through
            // the permission check below.
            initConfig = new InitConfig(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // 进行权限判断
        if (initConfig.isPermission()) {
            Log.d("permission start by init");
            // Final copy so the permission callback below can read the config after the method
            // returns.
            final InitConfig config = initConfig;
            // Permissions from the config are requested through PermissionManager. Only code 66
            // continues into the five-argument init; for any other code the caller's callback
            // receives nothing from here. Both branches pass an empty game version.
            PermissionManager.getInstance().onRequestRunPermission(activity, initConfig.getPermissions(), new ICallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    if (code == 66) { //  权限申请成功 66
                        Log.d("permission success, start init");
                        YH_Common.this.init(activity, config.getOrientation(), config.isDebug(), "", callback);
                    }
                }
            });
        } else {
            // No permission step requested, so the five-argument init runs straight away on the
            // caller's thread.
            this.init(activity, initConfig.getOrientation(), initConfig.isDebug(), "", callback);
        }
    }

    /**
     * Order of checks matters here: the must-have permission check comes first, then an
     * already-initialized SDK answers 64 at once without calling platform or channel again, and
     * only then are activity and callback checked for null. A full run calls YH_Platform.init and,
     * only if that reports 64, the channel init, so the caller hears 64 only after both succeed.
     */
    @Override
    public void init(final Activity activity, final int orientation, final boolean isDebug, final String gameVersion,
                     final ICallback callback) {
        if (!MyCommon.hasMustPermission(activity)) {
            Log.d("init Fail, permission granted");
            callback.onFinished(65, MyCommon.jsonMsg("应用存在必须使用的权限未被申请"));
            return;
        }

        if (YH_Common.initialized) {
            callback.onFinished(64, MyCommon.jsonMsg("初始化成功"));
            return;
        }

        if (activity == null || callback == null) {
            Log.e("init Fail : Parameter Can Not Be Empty");
            if (callback != null) {
                callback.onFinished(65, MyCommon.jsonMsg("参数不能为null"));
            }
            return;
        }

        Log.i("init Start");
        // Stored before the platform call, so it stays set even if platform or channel init later
        // fails.
        YH_Common.initActivity = activity;
        this.orientation = orientation;

        // Platform result 64 leads to the statistics success event and the channel init; any other
        // code ends the whole init with 65.
        YH_Platform.getInstance().init(activity, orientation, isDebug, gameVersion, new ICallback() {
            @Override
            public void onFinished(final int result, final JSONObject data) {
                if (result == 64) {
                    // Recorded as soon as the platform succeeds, before the channel has answered.
                    StatisticsManager.getInstance().onInitSuccess(activity);
                    // Posted to the activity's UI thread, so the channel init runs on the main
                    // thread whatever thread delivered the platform result.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // initialized is set only when the channel's own init succeeds, so a
                            // later init() after a channel failure runs all of this again.
                            YH_Common.channelApi.getIAppStatus().init(activity, orientation, isDebug, gameVersion, new ICallback() {
                                @Override
                                public void onFinished(int resultCode, JSONObject resultMsg) {
                                    // 64 and 65 pass through as success and failure; any other
                                    // channel code becomes 65 carrying the channel's message, e.g.
                                    // code 70 with {"a":1} gives the text "Bad init
                                    // result:{"a":1}".
                                    if (resultCode == 64) {
                                        initialized = true;
                                        Log.i("Channel Init Success");
                                        callback.onFinished(64, MyCommon.jsonMsg("初始化成功"));
                                    } else if (resultCode == 65) {
                                        Log.e("Channel Init Fail : The data returned by the SDK is null or incorrectly formatted");
                                        callback.onFinished(65, MyCommon.jsonMsg("SDK返回数据为空或格式错误"));
                                    } else {
                                        Log.e("Channel Init Fail : The data returned by the SDK is exceptional");
                                        StringBuilder stringBuilder = new StringBuilder("Bad init result:");
                                        if (resultMsg == null) {
                                            stringBuilder.append("null");
                                        } else {
                                            stringBuilder.append(resultMsg.toString());
                                        }
                                        callback.onFinished(65, MyCommon.jsonMsg(stringBuilder.toString()));
                                    }
                                }
                            });
                        }
                    });

                } else {
                    // The channel init never starts on this path, so initialized stays false.
                    Log.e("Common Init Fail : Bad Network");
                    callback.onFinished(65, MyCommon.jsonMsg("本地初始化失败"));
                }
            }
        });
    }

    /**
     * The init check comes before the null check, so an uninitialized call reports code 1 through
     * the caller's callback directly.
     */
    @Override
    public void login(final Activity activity, final ICallback callback) {
        if (!YH_Common.initialized) {
            Log.e("Login Fail : The Game is Not Initialized");
            callback.onFinished(1, MyCommon.jsonMsg("未初始化"));
            return;
        }

        // Normalises uid and extra before anything else sees the result: {"uid":""} becomes
        // {"uid":"bn","extra":"bn"}, {"uid":"123"} gains "extra":"123", and a message without uid
        // is untouched. A null message throws inside the try, is printed, and is still passed on
        // as null.
        final ICallback wrappedCallback = new ICallback() {
            @Override
            public void onFinished(final int resultCode, final JSONObject resultMsg) {

                // uid 为空时以 bn 填充，extra 与 uid 保持一致
                try {
                    if (resultMsg.has("uid")) {
                        if (TextUtils.isEmpty(resultMsg.optString("uid"))) {
                            resultMsg.put("uid", "bn");
                            resultMsg.put("extra", "bn");
                        } else {
                            resultMsg.put("extra", resultMsg.optString("uid"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Code 0 is the only code counted as a login success for statistics; every code,
                // success or not, is passed to the caller.
                if (resultCode == 0) {
                    StatisticsManager.getInstance().onLoginSuccess(activity);
                }
                if (callback != null) {
                    callback.onFinished(resultCode, resultMsg);
                }
            }
        };

        // Routed through the wrapped callback, whose own null check means a null callback hears
        // nothing while an activity-only failure reports code 1.
        if (activity == null || callback == null) {
            Log.e("Login Fail : Parameter Can Not Be Empty");
            wrappedCallback.onFinished(1, MyCommon.jsonMsg("参数不能为null"));
            return;
        }

        Log.i("login Start");
        // Saved before forwarding so onLoginRsp and getLoginActivity/getLoginCallback can reach
        // them later.
        YH_Common.loginActivity = activity;
        YH_Common.loginCallback = wrappedCallback;

        // When isRequestYh is true, platform and channel both start a login and both are handed
        // the same wrapped callback.
        if (ChannelManager.getInstance().isRequestYh()) {
            YH_Platform.getInstance().login(activity, wrappedCallback);
        }

        YH_Common.channelApi.getIAppStatus().login(activity, wrappedCallback);
    }

    /**
     * Passes a null extra, which ChannelManager.setLoginRspExtra then receives as it is.
     */
    @Override
    public void onLoginRsp(String loginRspJson, final ICallback callback) {
        this.onLoginRsp(loginRspJson, null, callback);
    }


    /**
     * Accepts three reply shapes: {"ret":0,"content":{"data":{...}}}, {"data":{...}}, or a flat
     * object holding "userId". The chosen object must yield non-empty userId, accessToken and
     * sdkData.channelUid; those are stored in UserInfo, the caller gets code 7, and then the same
     * JSON string goes on to statistics, platform and channel. Every failure reports code 8.
     */
    @Override
    public void onLoginRsp(final String loginRspJson, HashMap<String, Object> extra, final ICallback callback) {
        if (!YH_Common.initialized) {
            Log.e("onLoginRsp Fail : The Game is Not Initialized");
            callback.onFinished(8, MyCommon.jsonMsg("未初始化"));
            return;
        }

        // Neither an empty JSON string nor a null callback gets a callback; only a toast on the
        // login activity shows.
        if (TextUtils.isEmpty(loginRspJson) || callback == null) {
            Log.e("onLoginRsp Fail : Parameter Can Not Be Empty");
            MyCommon.showText(YH_Common.loginActivity, "参数不能为null");
            return;
        }

        // Stored before parsing, so it stays set even when the reply is rejected below.
        ChannelManager.getInstance().setLoginRspExtra(extra);


        try {
            JSONObject loginRspData = new JSONObject(loginRspJson);
            Log.i("onLoginRsp Start : " + loginRspJson);
            String userID, token, cUserID;
            // A "ret" that can't be read as an int counts as 1 and is rejected; ret 0 unwraps
            // content.data, and a missing content or data makes the lookup throw, which the catch
            // turns into code 8.
            if (loginRspData.has("ret")) {
                if (loginRspData.optInt("ret", 1) == 0) {
                    loginRspData = loginRspData.optJSONObject("content").optJSONObject("data");
                } else {
                    Log.e("onLoginRsp Fail : The Server Returns ret != 0");
                    callback.onFinished(8, MyCommon.jsonMsg("服务器返回状态码错误"));
                    return;
                }
            } else if (loginRspData.has("data")) {
                loginRspData = loginRspData.optJSONObject("data");
            } else if (!loginRspData.has("userId")) {
                Log.e("onLoginRsp Fail : Parameter is Empty");
                callback.onFinished(8, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
                return;
            }
            userID = loginRspData.optString("userId", "");
            token = loginRspData.optString("accessToken", "");
            // A reply without an "sdkData" object throws here and ends in the catch with code 8
            // and a crash report.
            cUserID = loginRspData.optJSONObject("sdkData").optString("channelUid", "");
            if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(token) || TextUtils.isEmpty(cUserID)) {
                // 请求接口报错的情况，UserID等数据为null的情况
                Log.e("onLoginRsp Fail : Parameter is Empty");
                callback.onFinished(8, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
                return;
            } else {
                // From here the uid is non-empty, which unlocks showRealName, getUserInfo, buy and
                // the role and event reports.
                UserInfo.getInstance().setUid(userID);
                UserInfo.getInstance().setcUid(cUserID);
                UserInfo.getInstance().setToken(token);


                // The entity is only a carrier for the uid handed to GdtLogSDK when that SDK is
                // enabled for this channel.
                AdvertEntity advertEntity = new AdvertEntity();
                advertEntity.login.uid = userID;


                Activity activity = YH_Common.loginActivity;
                Log.d("[StatisticsManager] setUid start");
                if (ChannelManager.getInstance().isGdtSdk(activity)) {
                    GdtLogSDK.getInstance().setUid(advertEntity.login.uid);
                }

                // The caller hears 7 before platform and channel get the reply; both later get
                // this same callback, so it can be called again from there.
                callback.onFinished(7, MyCommon.jsonMsg("回传数据成功"));
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            Log.e("onLoginRsp Fail : Data Exception");
            callback.onFinished(8, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
            CrashReporter.getInstance().reportThrowable("二次验证-研发回传二次验证数据异常", e);
            return;
        }

        // Runs only after a reply that stored its uid: every failure path above has returned. The
        // platform and channel then get loginRspJson and the same callback.
        if (!TextUtils.isEmpty(UserInfo.getInstance().getUid())) {

            // The statistics login event uses the init activity, not the login activity.
            StatisticsManager.getInstance().onUserLogin(YH_Common.initActivity, null);
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onLoginRsp(loginRspJson, callback);
            }
            channelApi.getIAppStatus().onLoginRsp(loginRspJson, callback);
        }
    }


    /**
     * Requires init, both arguments and a stored uid; without a uid the caller gets code 0 and a
     * toast. The channel is always asked to show its real-name screen; the platform one is added
     * only when isRequestYh is true and the channel XML value is anything but exactly "false", so
     * a missing value still shows it.
     */
    @Override
    public void showRealName(Activity activity, ICallback callback) {
        if (!YH_Common.initialized) {
            Log.e("showRealName Fail : The Game is Not Initialized");
            callback.onFinished(0, MyCommon.jsonMsg("未初始化"));
            return;
        }

        if (activity == null || callback == null) {
            Log.e("showRealName Fail : Parameter Can Not Be Empty");
            if (callback != null) {
                callback.onFinished(0, MyCommon.jsonMsg("参数不能为 null"));
            }
            return;
        }

        Log.i("showRealName Start");
        if (!TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            if (ChannelManager.getInstance().isRequestYh()) {
                String showFxRealName = ChannelManager.getInstance().getChannelXml(activity, "IS_SHOW_FX_REAL_NAME");
                if (TextUtils.equals("false", showFxRealName)) {
                    // 玩家中心不显示实名制
                } else {
                    YH_Platform.getInstance().showRealName(activity, callback);
                }
            }
            YH_Common.channelApi.getIAppStatus().showRealName(activity, callback);
        } else {
            Log.i("showRealName Fial, uid is null");
            MyCommon.showText(activity, "账号未登录, 不能使用实名认证功能");
            callback.onFinished(0, MyCommon.jsonMsg("账号未登录, 不能使用实名认证功能"));
        }
    }

    /**
     * Same guards as showRealName: code 0 for not initialized, null arguments or no uid; with a
     * uid, platform (when isRequestYh) and channel are each handed the caller's callback.
     */
    @Override
    public void getUserInfo(Activity activity, ICallback callback) {
        if (!YH_Common.initialized) {
            Log.e("getUserState Fail : The Game is Not Initialized");
            callback.onFinished(0, MyCommon.jsonMsg("未初始化"));
            return;
        }

        if (activity == null || callback == null) {
            Log.e("getUserState Fail : Parameter Can Not Be Empty");
            if (callback != null) {
                callback.onFinished(0, MyCommon.jsonMsg("参数不能为 null"));
            }
            return;
        }

        Log.i("getUserState Start");
        if (!TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().getUserInfo(activity, callback);
            }
            YH_Common.channelApi.getIAppStatus().getUserInfo(activity, callback);
        } else {
            Log.i("getUserState Fial, uid is null");
            callback.onFinished(0, MyCommon.jsonMsg("账号未登录"));
        }
    }

    /**
     * Has no init or uid check; instead a null initActivity, which means the five-argument init
     * never got past its checks, stops the call. There is no callback, so failures only reach the
     * log.
     */
    @Override
    public void updateUserInfo(Activity activity, HashMap<String, Object> info) {
        if (activity == null || YH_Common.initActivity == null) {
            Log.e("updateUserInfo Fail : Parameter Can Not Be Empty");
            return;
        }

        Log.i("updateUserInfo Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            YH_Platform.getInstance().updateUserInfo(activity, info);
        }
        YH_Common.channelApi.getIAppStatus().updateUserInfo(activity, info);
    }

    /**
     * Only the activity is checked; the callback, null or not, is handed on to platform and
     * channel as given.
     */
    @Override
    public void setOnRnListener(Activity activity, ICallback callback) {
        if (activity == null) {
            Log.e("setOnRnListener Fail : Parameter Can Not Be Empty");
            return;
        }

        Log.i("setOnRnListener Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            YH_Platform.getInstance().setOnRnListener(activity, callback);
        }
        YH_Common.channelApi.getIAppStatus().setOnRnListener(activity, callback);
    }

    /**
     * The period timer is stopped before platform and channel log out. UserInfo is not cleared
     * here, so the stored uid stays until something else replaces it.
     */
    @Override
    public void logout(final Activity activity, final ICallback callback) {
        if (!YH_Common.initialized) {
            Log.e("Logout Fail : The Game is Not Initialized");
            callback.onFinished(22, MyCommon.jsonMsg("未初始化"));
            return;
        }

        if (activity == null || callback == null) {
            Log.e("Logout Fail : Parameter Can Not Be Empty");
            if (callback != null) {
                callback.onFinished(22, MyCommon.jsonMsg("参数不能为 null"));
            }
            return;
        }

        Log.i("Logout Start");
        PeriodStatistics.getInstance().stopTimer();
        if (ChannelManager.getInstance().isRequestYh()) {
            YH_Platform.getInstance().logout(activity, callback);
        }
        YH_Common.channelApi.getIAppStatus().logout(activity, callback);
    }


    /**
     * Returns the field itself, so changes made by the caller show up in the map later given to
     * statistics.
     */
    public final HashMap<String, Object> getPayParams() {
        return this.payParams;
    }

    private void setPayParams(HashMap<String, Object> payParams) {
        this.payParams = payParams;
    }

    /**
     * Wraps the caller's callback, checks the uid, then either goes through the real-name payment
     * limit or straight into startBuy. The init check lives in startBuy, so an uninitialized SDK
     * with no uid fails here on the uid first.
     */
    @Override
    public void buy(final Activity activity, final HashMap<String, Object> orderInfo, final ICallback callback) {

        // Every payment result passes here: the caller is told first, then the purchase is
        // reported to statistics, then, when isRequestYh is true, codes 34, 33 and 37 are also
        // reported through onPayFail.
        final ICallback checkToPayCallback = new ICallback() {
            @Override
            public void onFinished(final int requestCode, final JSONObject requestData) {

                if (callback != null) {
                    callback.onFinished(requestCode, requestData);
                }

                // 进行支付的数据上报
                try {
                    AdvertEntity advertEntity = new AdvertEntity();
                    // The amount is parsed as a decimal and truncated, as uploadXiaoDan does, so
                    // "6.00" gives 6.
                    advertEntity.buy.amount = Double.valueOf(orderInfo.get("amount").toString()).intValue();
                    // Only code 32 marks the statistics record successful; any other code leaves
                    // isSuccess at whatever AdvertEntity sets by default.
                    if (requestCode == 32) {
                        advertEntity.buy.isSuccess = true;
                    }
                    // The map is swapped out after reporting so the next purchase starts empty. A
                    // missing or non-numeric "amount" throws before this point, goes to
                    // CrashReporter, and leaves payParams as it was.
                    StatisticsManager.getInstance().onPay(activity, advertEntity, YH_Common.this.payParams);
                    YH_Common.this.payParams = new HashMap<>();
                } catch (final Throwable e) {
                    e.printStackTrace();
                    CrashReporter.getInstance().reportThrowableWithFlag("支付-进行第三方统计SDK支付上报数据异常", e, true);
                }

                if (ChannelManager.getInstance().isRequestYh()) {  //  移植渠道不回传
                    String message = "支付失败";
                    String orderId = "";
                    String code = "";
                    String throwableClass = "";

                    // For 34, a present "msg" replaces the default text, with "支付取消" used only
                    // when that key holds no usable value; without "msg" the text stays "支付失败".
                    // Missing order id, code and class stay empty strings.
                    if (requestCode == 34) {
                        if (requestData != null) {
                            if (requestData.has("msg")) {
                                message = requestData.optString("msg", "支付取消");
                            }
                            if (requestData.has("yh_order_id")) {
                                orderId = requestData.optString("yh_order_id", "");
                            }
                            if (requestData.has("code")) {
                                code = requestData.optString("code", "");
                            }

                            if (requestData.has("class")) {
                                throwableClass = requestData.optString("class", "");
                            }
                        }
                        // Goes through getInstance().onPayFail, which applies its own init and uid
                        // checks before forwarding.
                        YH_Common.getInstance().onPayFail(activity, YH_Platform
                                .buildPayFailInfo(message, orderId, code, throwableClass));
                    } else if (requestCode == 33 || requestCode == 37) {
                        if (requestData != null) {
                            if (requestData.has("msg")) {
                                message = requestData.optString("msg", "支付失败");
                            }
                            if (requestData.has("yh_order_id")) {
                                orderId = requestData.optString("yh_order_id", "");
                            }
                            if (requestData.has("code")) {
                                code = requestData.optString("code", "");
                            }

                            if (requestData.has("class")) {
                                throwableClass = requestData.optString("class", "");
                            }
                        }

                        // Codes 33 and 37 build the same failure record as 34; any other code,
                        // success included, sends no failure record.
                        YH_Common.getInstance().onPayFail(activity, YH_Platform
                                .buildPayFailInfo(message, orderId, code, throwableClass));

                    }
                }

            }

        };
        // 这里是判断，支付是否存在UID
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            // This early failure calls the caller's callback directly, bypassing
            // checkToPayCallback, so no statistics or onPayFail report is made for it.
            Log.e("Buy Fail : 用户 UID 为 null");
            MyCommon.showText(activity, "用户信息异常 请尝试重新登陆");
            callback.onFinished(33, MyCommon.jsonData("当前用户 UserID 为 null", "", 33, this.className + ",buy()"));
        } else {
            // Both values from the v3 init verify data must equal "1" for the real-name limit
            // check to run.
            String open = ChannelManager.getInstance()
                    .getInitVerify_v3("open");
            String fork_limit_pay = ChannelManager.getInstance()
                    .getInitVerify_v3("fork_limit_pay");

            if (open.equals("1") && fork_limit_pay.equals("1")) {
                Log.d("realName fork_limit_pay Pay Start");
                // The listener is registered before getLimitResult is called, so the result always
                // has somewhere to go.
                final VerifNameLimitHelper verifNameLimitHelper = new VerifNameLimitHelper(activity, orderInfo);
                verifNameLimitHelper.setOnVerifNameHelperListener(new VerifNameLimitHelper.OnVerifNameHelperListener() {
                    @Override
                    public void onLimitResultListener(int state, String pwdMsg) {

                        // State 1 lets the purchase continue; any other state shows the returned
                        // text and fails with 33 through checkToPayCallback, so it is reported
                        // like any other failed purchase.
                        if (state == 1) {
                            YH_Common.this.startBuy(activity, orderInfo, checkToPayCallback);
                        } else {
                            MyCommon.showText(activity, pwdMsg);
                            checkToPayCallback.onFinished(33, MyCommon.jsonData(pwdMsg, "", 33, "YH_Common,buy(),verifNameLimitHelper()"));
                        }
                    }
                });

                verifNameLimitHelper.getLimitResult(3);

            } else {
                YH_Common.this.startBuy(activity, orderInfo, checkToPayCallback);
            }
        }
    }


    /**
     * Public and callable directly, which skips buy's uid pre-check and real-name limit. Checks
     * init and arguments, takes the single-purchase guard, repeats the uid check, optionally
     * reports the order for channel "17", then dispatches on platform: channel buy, server order
     * request, platform buy, or a pay-switch query that picks between the last two.
     */
    public final void startBuy(Activity activity, HashMap<String, Object> orderInfo, ICallback callback) {
        if (!YH_Common.initialized) {
            Log.e("Buy Fail : The Game is Not Initialized");
            callback.onFinished(33,
                    MyCommon.jsonData("未初始化", "", 33, this.className + ",buy()"));
            return;
        }

        if (activity == null || orderInfo == null || callback == null) {
            Log.e("Buy Fail : Parameter Can Not Be Empty");
            callback.onFinished(33,
                    MyCommon.jsonData("参数不能为 null", "", 33, this.className + ",buy()"));
            return;
        }

        // This guard holds one purchase at a time. A second call while payInProgress is true
        // returns with no callback at all. The flag is cleared in dismissPayDialog().
        if (!payInProgress) {
            // Indeterminate and not cancelable, so the user can't close it; only dismissPayDialog
            // removes it.
            payDialog = ProgressDialog
                    .show(activity, null, "请求订单中，请稍候……", true, false);
            payInProgress = true;
            // Stores the caller's map itself; requestOrderInfo later adds server fields to this
            // same map.
            this.payParams = orderInfo;
        } else {
            return;
        }

        Log.i("Buy Start");
        // The uid is checked again because this method can be reached directly or after the
        // real-name check finished asynchronously; on failure the guard is released so the next
        // purchase can start.
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("Buy Fail : 用户 UID 为 null");
            MyCommon.showText(activity, "用户信息异常 请尝试重新登陆");
            callback.onFinished(33,
                    MyCommon.jsonData("当前用户 UserID 为 null", "", 33, this.className + ",buy()"));
            YH_Common.dismissPayDialog();
            return;
        }
        // For channel "17", the order is reported with "amount", "role_id", "server_id" and
        // "cp_order_id". A missing key skips the report, not the purchase.
        if (ChannelManager.getInstance().getChannelID().equals("17")) {
            try {
                String price = orderInfo.get("amount").toString();
                String roleUid = orderInfo.get("role_id").toString();
                String serverId = orderInfo.get("server_id").toString();
                String cpOrderId = orderInfo.get("cp_order_id").toString();

                // Values are sent as their toString() text, e.g. an Integer amount 6 becomes "6".
                StatisticsUploader.getInstance().uploadXiaoDan(serverId, roleUid, price, cpOrderId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Without isRequestYh the channel handles the purchase alone, and the dialog goes away as
        // soon as the channel's buy call returns, not when it reports a result.
        if (!ChannelManager.getInstance().isRequestYh()) {
            Log.i("Current Platform : PurePlatform");
            YH_Common.channelApi.getIAppStatus().buy(activity, orderInfo, callback);
            YH_Common.dismissPayDialog();
        } else if (ChannelManager.getInstance().getPlatform().equals("bingniao")
                || ChannelManager.getInstance().isChannelB()) {
            Log.i("Current Platform : bingniao or PureChannelB ");
            // The dialog stays up here; requestOrderInfo's reply handler dismisses it.
            this.requestOrderInfo(activity, orderInfo, callback);
        } else if (ChannelManager.getInstance().getPlatform().equals("yinghun")) {
            Log.i("Current Platform : yinghun");
            // The platform buy takes over and the dialog is dismissed as soon as that call
            // returns.
            YH_Platform.getInstance().buy(activity, orderInfo, callback);
            YH_Common.dismissPayDialog();
        } else {
            // "amount", "role_level" and "vip_level" are sent as text; a missing one is sent as
            // "null" and the server's answer decides, so the purchase still ends in a callback.
            String priceStr = String.valueOf(orderInfo.get("amount"));
            // String.valueOf turns a missing key into the text "null" rather than throwing.
            String roleLevel = String.valueOf(orderInfo.get("role_level"));
            String vipLevel = String.valueOf(orderInfo.get("vip_level"));
            // Code 48 from the pay-switch query selects the platform buy; every other code, a
            // failed request included, falls through to the server order request.
            ICallback finalCallback = new ICallback() {
                @Override
                public void onFinished(int resultCode, JSONObject data) {
                    if (resultCode == 48) {
                        YH_Platform.getInstance().buy(activity, orderInfo, callback);
                        YH_Common.dismissPayDialog();
                    } else {
                        YH_Common.this.requestOrderInfo(activity, orderInfo, callback);
                    }
                }
            };
            // Request body for the pay-switch query: game, channel and app ids, the uid, the three
            // order values, the encoded channel parameters and the game version.
            HashMap<String, Object> postMap = new HashMap<>();
            postMap.put("gameId", ChannelManager.getInstance().getGameID());
            postMap.put("channelId", ChannelManager.getInstance().getChannelID());
            postMap.put("appId", ChannelManager.getInstance().getAppID());
            postMap.put("userId", UserInfo.getInstance().getUid());
            postMap.put("amount", priceStr);
            postMap.put("roleLevel", roleLevel);
            postMap.put("vipLevel", vipLevel);

            HashMap<String, Object> channelSendMap = RequestParams.getChannelParams();
            // The channel parameters travel as one URL-encoded JSON string under "channel".
            postMap.put("channel", HttpParam.map2JsonURLEncodeString(channelSendMap));
            postMap.put("gameVersion", ChannelManager.getInstance().getChannelXml(YH_Common.initActivity, "YH_VERSION"));


            // PaySwitchReply turns the HTTP reply into a result code for finalCallback.
            OkHttpClientInstance.getInstance().post(COMMON_URL.URL.IS_OPEN_URL, postMap, new YH_Platform.PaySwitchReply(finalCallback));
        }

    }


    /**
     * Asks the order server for an order for orderInfo and, on code 38 with usable fields, writes
     * those fields into the caller's map and hands it to the channel's buy. Every reply, good or
     * bad, ends with dismissPayDialog, which releases startBuy's guard.
     */
    public final void requestOrderInfo(final Activity activity, final HashMap<String, Object> orderInfo,
                                       final ICallback callback) {
        Log.i("GetOrderInfo Start");
        ICallback finalCallback = new ICallback() {
            @Override
            public void onFinished(int resultCode, JSONObject data) {
                String orderId;
                String sign;
                String notifyUrl;
                String rate;
                JSONObject obj;
                // 38 is the only code that leads to a channel buy; any other code shows the
                // reply's "msg" and fails with 33.
                if (resultCode == 38) {
                    orderId = data.optString("orderId", "");
                    sign = data.optString("sign", "");
                    notifyUrl = data.optString("notifyUrl", "");
                    rate = data.optString("exchangeRate", "");
                    // Rejected only when all three are empty; orderId "A1" with empty sign and
                    // notifyUrl still goes ahead, and an empty rate never blocks.
                    if (TextUtils.isEmpty(orderId) && TextUtils.isEmpty(sign)
                            && TextUtils.isEmpty(notifyUrl)) {
                        MyCommon.showText(activity, "订单数据异常");
                        obj = MyCommon.jsonData("订单数据异常", "", 33,
                                YH_Common.this.className + ",getOrderInfo()");
                        callback.onFinished(33, obj);
                    } else {
                        // The caller's map gains yh_order_id, sign, yh_notify_url and rate, so the
                        // caller sees these keys afterwards.
                        orderInfo.put("yh_order_id", orderId);
                        orderInfo.put("sign", sign);
                        orderInfo.put("yh_notify_url", notifyUrl);
                        orderInfo.put("rate", rate);
                        YH_Common.this.payParams = orderInfo;
                        YH_Common.channelApi.getIAppStatus().buy(activity, orderInfo, callback);
                    }
                } else {
                    MyCommon.showText(activity, data.optString("msg"));
                    obj = MyCommon.jsonData(data.optString("msg"), "", 33, YH_Common.this.className + ",getOrderInfo()");
                    callback.onFinished(33, obj);
                }
                // Runs after the channel's buy call returns, not after the channel reports its
                // payment result.
                YH_Common.dismissPayDialog();
            }
        };

        // Device and SDK info, plus the channel SDK version as csdkv when the channel XML sets
        // one.
        HashMap<String, Object> channelSendMap = RequestParams.getInfoParams();

        String csdkv = ChannelManager.getInstance().getChannelXml(YH_Common.initActivity, "YH_CHANNEL_SDK_VERSION");
        if (!TextUtils.isEmpty(csdkv)) {
            channelSendMap.put("csdkv", csdkv);
        }
        String info = HttpParam.map2JsonURLEncodeString(channelSendMap);

        HashMap<String, Object> postMap = new HashMap<>();
        postMap.put("gameId", ChannelManager.getInstance().getGameID());//游戏平台id

        postMap.put("channelId", ChannelManager.getInstance().getChannelID());//渠道id

        postMap.put("appId", ChannelManager.getInstance().getAppID());//APPID

        // Values are taken from the order map as they are, renaming keys to the server's names,
        // e.g. role_id becomes roleUid and cp_order_id becomes cpOrderId.
        postMap.put("roleUid", orderInfo.get("role_id"));//游戏角色id

        postMap.put("roleName", orderInfo.get("role_name"));//游戏角色名

        postMap.put("serverId", orderInfo.get("server_id"));//游戏角色所在游戏服

        postMap.put("productId", orderInfo.get("product_id"));//商品id

        postMap.put("productName", orderInfo.get("product_name"));//商品name

        postMap.put("productCount", orderInfo.get("product_count"));//商品count

        postMap.put("amount", orderInfo.get("amount"));//价格

        postMap.put("notifyUrl", orderInfo.get("notify_url"));//游戏服务器回调参数所在URL

        postMap.put("cpOrderId", orderInfo.get("cp_order_id"));//游戏方订单id

        postMap.put("userId", UserInfo.getInstance().getUid());//平台用户id

        HashMap<String, Object> channelParamMap = RequestParams.getChannelParams();
        // vc_id "1" is added only when ChannelManager holds non-empty platform data.
        channelParamMap.put("jh_channel", ChannelManager.getInstance().getJHChannelGdt());//gdt推广获取到的渠道标签

        if (!TextUtils.isEmpty(ChannelManager.getInstance().getPlatformData())) {
            channelParamMap.put("vc_id", "1");
        }
        postMap.put("channel", HttpParam.map2JsonURLEncodeString(channelParamMap));

        postMap.put("info", info);

        // getSign sees the map as it stands here, with every field except sandbox in place.
        postMap.put("sign", MyCommon.getSign(postMap));

        // The XML value is sent as a string when present; otherwise the integer 2 is sent.
        String isSandbox = ChannelManager.getInstance().getChannelXml(YH_Common.initActivity, "YH_IS_SANDBOX");
        if (!TextUtils.isEmpty(isSandbox)) {
            postMap.put("sandbox", isSandbox);
        } else {
            postMap.put("sandbox", 2);
        }

        // OrderReply turns the HTTP reply into the code and data read by finalCallback above.
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.GET_ORDER_URL, postMap, new YH_Platform.OrderReply(finalCallback));

    }

    /**
     * Static so both startBuy and the order reply handler can end a purchase. The guard is cleared
     * before the dismiss call, so an exception from dismiss still leaves the next purchase free to
     * start.
     */
    public static void dismissPayDialog() {
        try {
            // Dismissing a dialog after its activity is gone can throw, so any exception here is
            // only printed. The purchase is over whether or not the dialog is still showing.
            payInProgress = false;
            if ((payDialog != null) && payDialog.isShowing()) {
                payDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a non-empty spirit URL from ChannelManager and a set initActivity; there is no init or
     * uid check and no callback, so failures are only logged.
     */
    @Override
    public void showGameSpirit(Activity activity) {
        if (TextUtils.isEmpty(ChannelManager.getInstance().getGameSpiritUrl())) {
            Log.e("ShowGameSpirit Fail : URL IS NULL");
            return;
        }

        if (activity == null || YH_Common.initActivity == null) {
            Log.e("ShowGameSpirit Fail : Parameter Can Not Be Empty");
            return;
        }

        Log.i("ShowGameSpirit Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            YH_Platform.getInstance().showGameSpirit(activity);
        }
        YH_Common.channelApi.getIAppStatus().showGameSpirit(activity);
    }

    /**
     * Same checks as showGameSpirit, but on the SVIP URL.
     */
    @Override
    public void showSvipWindow(Activity activity) {
        if (TextUtils.isEmpty(ChannelManager.getInstance().getSvipUrl())) {
            Log.e("showVipWindow Fail : URL IS NULL");
            return;
        }

        if (activity == null || YH_Common.initActivity == null) {
            Log.e("showVipWindow Fail : Parameter Can Not Be Empty");
            return;
        }

        Log.i("showVipWindow Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            YH_Platform.getInstance().showSvipWindow(activity);
        }
        YH_Common.channelApi.getIAppStatus().showSvipWindow(activity);
    }

    /**
     * realCallback stands between platform or channel and the caller. Code 27 reports online time
     * when isRequestYh is true and tells the caller 27; code 28 shows the platform exit dialog on
     * the main thread; other codes are not passed on. The null checks run after the wrapper is
     * built and report nothing on failure.
     */
    @Override
    public void exit(final Activity activity, final ICallback callback) {
        final ICallback realCallback = new ICallback() {
            @Override
            public void onFinished(int resultCode, JSONObject data) {
                if (resultCode == 27) {
                    if (ChannelManager.getInstance().isRequestYh()) {
                        StatisticsUploader.getInstance().reportOnlineTime();
                    }
                    callback.onFinished(27, MyCommon.jsonMsg("退出游戏"));

                } else if (resultCode == 28) {
                    // this is realCallback itself, so the dialog's answer goes through the same 27
                    // and 28 handling again.
                    final ICallback exitCallback = this;
                    ICallback dialogCallback = new ICallback() {
                        @Override
                        public void onFinished(int code, JSONObject result) {
                            exitCallback.onFinished(code, result);
                        }
                    };
                    // 在主线程显示平台退出框
                    try {
                        // Posting to the main looper lets the dialog be shown even when the 28
                        // arrives on another thread.
                        new Handler(Looper.getMainLooper()).post(new YH_Platform.ExitDialog(activity, dialogCallback));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        if (activity == null || callback == null
                || YH_Common.initActivity == null) {
            Log.e("ExitGame Fail : Parameter Can Not Be Empty");
            return;
        }

        Log.i("Exit Start");
        if (ChannelManager.getInstance().isRequestYh()) {
            YH_Platform.getInstance().exit(activity, realCallback);
        }
        YH_Common.channelApi.getIAppStatus().exit(activity, realCallback);
    }

    /**
     * Same shape as every lifecycle forwarder below: a null activity is only logged, no init check
     * is made, the platform is called first when isRequestYh is true, then the channel.
     */
    @Override
    public void onCreate(Activity activity) {
        if (activity == null) {
            Log.e("onCreate Activity Null");
        } else {
            Log.i("onCreate Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onCreate(activity);
            }
            YH_Common.channelApi.getIAppStatus().onCreate(activity);
        }
    }

    /**
     * Forwards onStart to platform and channel in that order.
     */
    @Override
    public void onStart(Activity activity) {
        if (activity == null) {
            Log.e("onStart Activity Null");
        } else {
            Log.i("onStart Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onStart(activity);
            }
            YH_Common.channelApi.getIAppStatus().onStart(activity);
        }
    }

    /**
     * Forwards onRestart to platform and channel in that order.
     */
    @Override
    public void onRestart(Activity activity) {
        if (activity == null) {
            Log.e("onRestart Activity Null");
        } else {
            Log.i("onRestart Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onRestart(activity);
            }
            YH_Common.channelApi.getIAppStatus().onRestart(activity);
        }
    }

    /**
     * Forwards onPause to platform and channel in that order.
     */
    @Override
    public void onPause(Activity activity) {
        if (activity == null) {
            Log.e("onPause Activity Null");
        } else {
            Log.i("onPause Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onPause(activity);
            }
            YH_Common.channelApi.getIAppStatus().onPause(activity);
        }
    }

    /**
     * Forwards onResume to platform and channel in that order.
     */
    @Override
    public void onResume(Activity activity) {
        if (activity == null) {
            Log.e("onResume Activity Null");
        } else {
            Log.i("onResume Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onResume(activity);
            }
            YH_Common.channelApi.getIAppStatus().onResume(activity);
        }
    }

    /**
     * Forwards onStop to platform and channel in that order.
     */
    @Override
    public void onStop(Activity activity) {
        if (activity == null) {
            Log.e("onStop Activity Null");
        } else {
            Log.i("onStop Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onStop(activity);
            }
            YH_Common.channelApi.getIAppStatus().onStop(activity);
        }
    }

    /**
     * Forwards onDestroy to platform and channel in that order.
     */
    @Override
    public void onDestroy(Activity activity) {
        if (activity == null) {
            Log.e("onDestroy Activity Null");
        } else {
            Log.i("onDestroy Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onDestroy(activity);
            }
            YH_Common.channelApi.getIAppStatus().onDestroy(activity);
        }
    }

    /**
     * The intent is passed on as given, null included; only the activity is checked.
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (activity == null) {
            Log.e("onNewIntent Activity Null");
        } else {
            Log.i("onNewIntent Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onNewIntent(activity, intent);
            }
            YH_Common.channelApi.getIAppStatus().onNewIntent(activity, intent);
        }
    }

    /**
     * The focus flag is logged and handed to both receivers unchanged.
     */
    @Override
    public void onWindowFocusChanged(Activity activity, boolean isFocus) {
        if (activity == null) {
            Log.e("onWindowFocusChanged Activity Null");
        } else {
            Log.i("onWindowFocusChanged Start , hasFocus : " + isFocus);
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onWindowFocusChanged(activity, isFocus);
            }
            YH_Common.channelApi.getIAppStatus().onWindowFocusChanged(activity,
                    isFocus);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            Log.e("onActivityResult Activity Null");
        } else {
            // The log line includes the intent's text form, or "null" when there is none.
            Log.i("onActivityResult Start , requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onActivityResult(activity, requestCode, resultCode, data);
            }
            YH_Common.channelApi.getIAppStatus().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Has no init or uid check, so it can run before login. The channel is reached through its
     * YH_Update interface, not the Update one the role reports use.
     */
    @Override
    public void onUploadGameStart(Activity activity, HashMap<String, Object> info) {
        if (activity == null) {
            Log.e("onUploadGameStart Parameter is empty , info = " + info);
        } else {
            Log.i("onUploadGameStart Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onUploadGameStart(activity, info);
            }
            channelApi.getIAppsYH_Update().onUploadGameStart(activity, info);
        }
    }

    /**
     * Requires init and a stored uid; info itself is not checked and is handed on as given, null
     * included, through the channel's YH_Update interface.
     */
    @Override
    public void onUploadLoginRsp(Activity activity, HashMap<String, Object> info) {
        if (!YH_Common.initialized) {
            Log.e("onUploadLoginRsp Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onUploadLoginRsp Fail : UsetID 为 null ");
            return;
        }

        if (activity == null) {
            Log.e("onUploadLoginRsp Parameter is empty , info = ");
        } else {
            Log.i("onUploadLoginRsp Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onUploadLoginRsp(activity, info);
            }
            channelApi.getIAppsYH_Update().onUploadLoginRsp(activity, info);
        }
    }

    /**
     * Requires init, a stored uid and both arguments. The statistics event is sent whatever
     * isRequestYh says, then the platform when it applies, then the channel's Update interface.
     */
    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> userInfo) {
        if (!YH_Common.initialized) {
            Log.e("onUploadCreateRole Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onUploadCreateRole Fail : UsetID 为 null ");
            return;
        }

        if (activity == null || userInfo == null) {
            Log.e("onUploadCreateRole Parameter is empty , userInfo = " + userInfo);
        } else {
            Log.i("onUploadCreateRole Start");

            StatisticsManager.getInstance().onCreateRole(activity, userInfo);

            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onUploadCreateRole(activity, userInfo);
            }
            channelApi.getIAppsUpdate().onUploadCreateRole(activity, userInfo);
        }
    }

    /**
     * Statistics receives the role login before forwarding; for channel "17" the period statistics
     * start here, and logout stops their timer.
     */
    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> userInfo) {
        if (!YH_Common.initialized) {
            Log.e("onLoginRoleInfo Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onLoginRoleInfo Fail : UsetID 为 null ");
            return;
        }

        if (activity == null || userInfo == null) {
            Log.e("onLoginRoleInfo Parameter is empty , userInfo = " + userInfo);
        } else {
            Log.i("onLoginRoleInfo Start");

            StatisticsManager.getInstance().onRoleLogin(userInfo);

            if (ChannelManager.getInstance().getChannelID().equals("17")) {
                PeriodStatistics.getInstance().initPeriod();
            }
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onLoginRoleInfo(activity, userInfo);
            }
            channelApi.getIAppsUpdate().onLoginRoleInfo(activity, userInfo);
        }
    }

    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> userInfo) {
        if (!YH_Common.initialized) {
            Log.e("onUpdateRoleInfo Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onUpdateRoleInfo Fail : UsetID 为 null ");
            return;
        }

        if (activity == null || userInfo == null) {
            Log.e("onUpdateRoleInfo Parameter is empty , userInfo = " + userInfo);
        } else {
            Log.i("onUpdateRoleInfo Start");

            StatisticsManager.getInstance().onRoleUpdate(activity, userInfo);

            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onUpdateRoleInfo(activity, userInfo);
            }
            channelApi.getIAppsUpdate().onUpdateRoleInfo(activity, userInfo);
        }
    }

    /**
     * Requires init and a stored uid; an empty task name becomes "unknown", so only a null
     * activity or userInfo can fail the next check.
     */
    @Override
    public void onReportTaskEvent(Activity activity, String taskName, HashMap<String, Object> userInfo) {
        if (!YH_Common.initialized) {
            Log.e("onReportTaskEvent Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onReportTaskEvent Fail : UsetID 为 null ");
            return;
        }

        if (TextUtils.isEmpty(taskName)) {
            Log.d("onReportTaskEvent , taskName is Null");
            taskName = "unknown";
        }

        if (activity == null || userInfo == null || TextUtils.isEmpty(taskName)) {
            Log.e("onReportTaskEvent Parameter is empty , userInfo = " + userInfo);
        } else {
            Log.i("onReportTaskEvent Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onReportTaskEvent(activity, taskName, userInfo);
            }
            channelApi.getIAppsUpdate().onReportTaskEvent(activity, taskName, userInfo);
        }
    }

    /**
     * Requires init, a stored uid and all three arguments; nothing is reported to statistics here,
     * only forwarded.
     */
    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> userInfo, HashMap<String, Object> orderInfo) {
        if (!YH_Common.initialized) {
            Log.e("onBuyItem Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onBuyItem Fail : UsetID 为 null ");
            return;
        }

        if (activity == null || userInfo == null || orderInfo == null) {
            Log.e("onBuyItem Parameter is empty , userInfo = " + userInfo + ", orderInfo = " + orderInfo);
        } else {
            Log.i("onBuyItem Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onBuyItem(activity, userInfo, orderInfo);
            }
            channelApi.getIAppsUpdate().onBuyItem(activity, userInfo, orderInfo);
        }
    }

    /**
     * Reached from buy's wrapped callback through getInstance; requires init, a stored uid and
     * both arguments, then forwards to the platform when isRequestYh is true and to the channel's
     * YH_Update interface.
     */
    @Override
    public void onPayFail(Activity activity, HashMap<String, Object> orderInfo) {
        if (!YH_Common.initialized) {
            Log.e("onPayFail Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onPayFail Fail : UsetID 为 null ");
            return;
        }

        if (activity == null || orderInfo == null) {
            Log.e("onPayFail Parameter is empty , orderInfo = " + orderInfo);
        } else {
            Log.i("onPayFail Start");
            if (ChannelManager.getInstance().isRequestYh()) {
                YH_Platform.getInstance().onPayFail(activity, orderInfo);
            }
            channelApi.getIAppsYH_Update().onPayFail(activity, orderInfo);
        }
    }
}
