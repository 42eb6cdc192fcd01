/*
 * Reports game lifecycle events to a statistics endpoint: activation, login, account creation,
 * role creation, server entry, level-up, purchase and a periodic online heartbeat. init must run
 * first, because it loads an app ID and a channel ID from a local config file, and every event
 * method returns silently until both were found. Each event method builds a flat map of shared
 * fields plus its own fields, and requestApi serializes that map to JSON and sends it as the
 * single "data" parameter of a GET call. A main-looper Handler drives the heartbeat: enterServer
 * or onlineTime schedules onlineTime five minutes ahead, and logout or an empty uid cancels it.
 */
package prj.iyinghun.platform.sdk.youyi.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.advert.entity.AdvertEntity;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import com.jaltano.nativecrashcatching.network.OkHttpClientInstance;
import com.jaltano.nativecrashcatching.entity.OkHttpInfo;
import prj.iyinghun.platform.sdk.statistics.CrashReporter;

public class YouYiSDK {
    /**
     * Eagerly created single instance. All state below is shared by every caller of getInstance,
     * so one successful init enables reporting for all of them.
     */
    private static final YouYiSDK youYiSDK = new YouYiSDK();
    private final String TAG = "[YouYiSDK] ";

    //参数
    private String url = "https://sdk-data.stats.example/api"; //上报地址
    /**
     * Empty until init succeeds; sent as the appId field of every event.
     */
    private String appID = ""; //产品ID
    private String channelID = ""; //渠道ID
    private String configPath = "yhsdk/config/statistics/youyi_sdk_config.json"; //配置文件路径
    private Context context;
    /**
     * Set only when both IDs are non-empty. Every public event method checks it first and does
     * nothing while it is false, so events raised before init are dropped, not queued.
     */
    private boolean isInit = false; //是否初始化

    //定时器
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last task posted by timer so that timer, logout and onlineTime can cancel the
     * pending heartbeat. It is not cleared after removal, so later timer calls take the restart
     * branch.
     */
    private Runnable runnable;

    /**
     * 获取单例
     * @return 实例
     */
    public static YouYiSDK getInstance(){
        return youYiSDK;
    }

    /**
     * 初始化游一SDK
     * @param context 上下文
     */
    public void init(Context context) {
        Log.d(TAG + "init start");
        // 读取本地配置文件中的信息
        String jsonData = SdkInfo.getInstance().getAccessConfig(context, configPath);
        appID = MyCommon.getJsonDataValue(jsonData, "YouYi_AppID");
        channelID = MyCommon.getJsonDataValue(jsonData, "YouYi_ChannelID");
        if (!TextUtils.isEmpty(appID) && !TextUtils.isEmpty(channelID)) {
            isInit = true;
            Log.d(TAG + "init Success , AppID : " + appID + " , channelID : " + channelID);
        } else {
            Log.d(TAG + "init Fail , data does not exist");
            CrashReporter.getInstance().reportError("有一-上报SDK初始化失败", "有一SDK参数缺失");
        }
    }

    /**
     * 激活事件
     */
    public void activation(){
        if (!isInit){
            return;
        }
        Log.d(TAG + "upload activation start");
        HashMap<String, Object> hashMap = new HashMap<>();
        //上报内容
        hashMap.put(Key.LOG_TYPE, "active"); //激活
        hashMap.put(Key.PLATFORM, "android"); //平台
        hashMap.put(Key.CHANNEL, channelID); //渠道
        hashMap.put(Key.SYSTEM_NAME, "android"); //系统
        hashMap.put(Key.APP_ID, appID); //产品ID
        // Falls back to a UID when the device gives no IMEI; see getImeiOrUid.
        hashMap.put(Key.IMEI, getImeiOrUid());
        hashMap.put(Key.APP_VERSION, ChannelManager.getInstance().getApkVersion()); //产品版本
        hashMap.put(Key.DEVICE_NAME, ChannelManager.getInstance().getDeviceName());

        // The label passed to requestApi appears only in log lines; the server tells events apart
        // by the logType field.
        requestApi("activation", hashMap);
    }

    /**
     * 登录事件
     */
    public void login(){
        if (!isInit){
            return;
        }
        Log.d(TAG + "upload login start");
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(Key.LOG_TYPE, "login"); //登录
        hashMap.put(Key.PLATFORM, "android"); //平台
        hashMap.put(Key.CHANNEL, channelID); //渠道
        hashMap.put(Key.SYSTEM_NAME, "android"); //系统
        hashMap.put(Key.APP_ID, appID); //产品ID
        hashMap.put(Key.IMEI, getImeiOrUid());
        hashMap.put(Key.APP_VERSION, ChannelManager.getInstance().getApkVersion()); //产品版本
        // The account ID is read from UserInfo at call time, so it holds whatever getUid returns
        // at that moment.
        hashMap.put(Key.ACCOUNT_ID, UserInfo.getInstance().getUid()); //账号ID
        hashMap.put(Key.DEVICE_NAME, ChannelManager.getInstance().getDeviceName());

        requestApi("login", hashMap);
    }

    /**
     * 账号注册事件
     */
    public void signUp(Context context){
        if (!isInit){
            return;
        }
        Log.d(TAG + "upload createAccount(signUp) start");
        // getActivationInfo returns true for a uid that was already marked and marks it otherwise.
        // As a result accountCreate is sent at most once per uid while the stored preferences
        // last. For example, the first call for uid A uploads, and a second call for A logs and
        // skips.
        if (getActivationInfo(context, UserInfo.getInstance().getUid())) {
            Log.d(TAG + "upload createAccount(signUp) Fial , isUpload = true");
        } else {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put(Key.LOG_TYPE, "accountCreate"); //注册
            hashMap.put(Key.PLATFORM, "android"); //平台
            hashMap.put(Key.CHANNEL, channelID); //渠道
            hashMap.put(Key.SYSTEM_NAME, "android"); //系统
            hashMap.put(Key.APP_ID, appID); //产品ID
            hashMap.put(Key.IMEI, getImeiOrUid());
            hashMap.put(Key.APP_VERSION, ChannelManager.getInstance().getApkVersion()); //产品版本
            hashMap.put(Key.ACCOUNT_ID, UserInfo.getInstance().getUid()); //账号ID
            hashMap.put(Key.DEVICE_NAME, ChannelManager.getInstance().getDeviceName());

            requestApi("accountCreate(signUp)", hashMap);
        }
    }

    /**
     *  登出事件
     */
    public void logout(){
        if (!isInit){
            return;
        }
        Log.d(TAG + "upload logout start");
        // Logout sends no event. It only cancels the pending heartbeat, so no online event fires
        // after the session ends.
        if (handler != null && runnable != null){
            Log.d(TAG + "remove onlineTime runnable");
            handler.removeCallbacks(runnable);
        }
    }

    /**
     *  在线事件
     */
    public void onlineTime(){
        if (!isInit){
            return;
        }
        Log.d(TAG + "upload onlineTime start");
        // An empty uid ends the heartbeat loop: the pending task is removed and timer is not
        // called, so nothing runs again until enterServer or another timer call.
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())){
            if (handler != null && runnable != null){
                handler.removeCallbacks(runnable);
            }
            Log.d(TAG + "upload onlineTime Fial , uid is null");
        } else {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put(Key.LOG_TYPE, "online"); //在线
            hashMap.put(Key.PLATFORM, "android"); //平台
            hashMap.put(Key.CHANNEL, channelID); //渠道
            hashMap.put(Key.SYSTEM_NAME, "android"); //系统
            hashMap.put(Key.APP_ID, appID); //产品ID
            // Unlike the other events, the online payload has no imei or deviceName field.
            hashMap.put(Key.APP_VERSION, ChannelManager.getInstance().getApkVersion()); //产品版本
            hashMap.put(Key.ACCOUNT_ID, UserInfo.getInstance().getUid()); //账号ID
            // Role fields come from the role info stored in ChannelManager, not from a caller map,
            // so they reflect the last role recorded there.
            hashMap.put(Key.ROLE_ID, getValue(ChannelManager.getInstance().getRole_info(),"rid"));//获取角色ID
            hashMap.put(Key.ROLE_NAME, getValue(ChannelManager.getInstance().getRole_info(),"rn"));//获取角色名称
            hashMap.put(Key.SERVER_ID, getValue(ChannelManager.getInstance().getRole_info(),"sid"));//获取区服ID

            // The upload comes first. timer then posts onlineTime again five minutes later, and
            // that repost is what makes the heartbeat repeat.
            requestApi("onlineTime", hashMap);
            //开始计时
            timer();
        }
    }

    /**
     * 创建角色事件
     */
    public void createRole(HashMap<String, Object> data_info){
        if (!isInit){
            return;
        }
        Log.d(TAG + "upload createRole start");
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(Key.LOG_TYPE, "roleCreate"); //创建角色
        hashMap.put(Key.PLATFORM, "android"); //平台
        hashMap.put(Key.CHANNEL, channelID); //渠道
        hashMap.put(Key.SYSTEM_NAME, "android"); //系统
        hashMap.put(Key.APP_ID, appID); //产品ID
        hashMap.put(Key.IMEI, getImeiOrUid());
        hashMap.put(Key.APP_VERSION, ChannelManager.getInstance().getApkVersion()); //产品版本
        hashMap.put(Key.ACCOUNT_ID, UserInfo.getInstance().getUid()); //账号ID
        // Role data uses the short keys rid, rn and sid. A missing key or a null value becomes an
        // empty string via getValue.
        hashMap.put(Key.ROLE_ID, getValue(data_info, "rid"));//获取角色ID
        hashMap.put(Key.ROLE_NAME, getValue(data_info, "rn"));//获取角色名称
        hashMap.put(Key.SERVER_ID, getValue(data_info, "sid"));//获取区服ID
        hashMap.put(Key.DEVICE_NAME, ChannelManager.getInstance().getDeviceName());//设备名称

        requestApi("createRole", hashMap);
    }

    /**
     * 进入游戏服事件
     */
    public void enterServer(HashMap<String, Object> data_info){
        if (!isInit){
            return;
        }
        // The heartbeat is (re)started before the upload, so entering a server restarts the
        // five-minute online cycle whether or not the request succeeds.
        Log.d(TAG + "upload enterServer start");
        //开始计时
        timer();
        HashMap<String, Object> hashMap = new HashMap<>();
        // Uses the same logType as login; this variant differs by carrying role, server, level and
        // VIP fields.
        hashMap.put(Key.LOG_TYPE, "login"); //登录
        hashMap.put(Key.PLATFORM, "android"); //平台
        hashMap.put(Key.CHANNEL, channelID); //渠道
        hashMap.put(Key.SYSTEM_NAME, "android"); //系统
        hashMap.put(Key.APP_ID, appID); //产品ID
        hashMap.put(Key.IMEI, getImeiOrUid());
        hashMap.put(Key.APP_VERSION, ChannelManager.getInstance().getApkVersion()); //产品版本
        hashMap.put(Key.ACCOUNT_ID, UserInfo.getInstance().getUid()); //账号ID
        hashMap.put(Key.ROLE_ID, getValue(data_info, "rid"));//获取角色ID
        hashMap.put(Key.ROLE_NAME, getValue(data_info, "rn"));//获取角色名称
        hashMap.put(Key.SERVER_ID, getValue(data_info, "sid"));//获取区服ID
        hashMap.put(Key.LEVEL, getValue(data_info, "rl"));//角色等级
        hashMap.put(Key.VIP_LEVEL, getValue(data_info, "vl"));//VIP等级
        hashMap.put(Key.DEVICE_NAME, ChannelManager.getInstance().getDeviceName());

        requestApi("enterServer", hashMap);
    }

    /**
     *  角色升级上报
     */
    public void roleUpdate(HashMap<String, Object> data_info){
        if (!isInit){
            return;
        }
        Log.d(TAG + "upload roleUpdate start");
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(Key.LOG_TYPE, "levelup"); //升级
        hashMap.put(Key.PLATFORM, "android"); //平台
        hashMap.put(Key.CHANNEL, channelID); //渠道
        hashMap.put(Key.SYSTEM_NAME, "android"); //系统
        hashMap.put(Key.APP_ID, appID); //产品ID
        hashMap.put(Key.IMEI, getImeiOrUid());
        hashMap.put(Key.APP_VERSION, ChannelManager.getInstance().getApkVersion()); //产品版本
        hashMap.put(Key.ACCOUNT_ID, UserInfo.getInstance().getUid()); //账号ID
        hashMap.put(Key.ROLE_ID, getValue(data_info, "rid"));//获取角色ID
        hashMap.put(Key.ROLE_NAME, getValue(data_info, "rn"));//获取角色名称
        hashMap.put(Key.SERVER_ID, getValue(data_info, "sid"));//获取区服ID
        hashMap.put(Key.LEVEL, getValue(data_info, "rl"));//角色等级
        hashMap.put(Key.VIP_LEVEL, getValue(data_info, "vl"));//VIP等级
        hashMap.put(Key.DEVICE_NAME, ChannelManager.getInstance().getDeviceName());

        requestApi("roleUpdate", hashMap);
    }

    /**
     * 购买事件
     */
    public void buy(AdvertEntity entity, HashMap<String, Object> data_info){
        if (!isInit){
            return;
        }
        Log.d(TAG + "upload buy");
        // Only successful purchases are reported; a failed one is logged and sent nowhere.
        if (!entity.buy.isSuccess){
            Log.d(TAG + "upload buy Fial , buy Fial !");
        } else {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put(Key.LOG_TYPE, "pay"); //充值
            hashMap.put(Key.PLATFORM, "android"); //平台
            hashMap.put(Key.CHANNEL, channelID); //渠道
            hashMap.put(Key.SYSTEM_NAME, "android"); //系统
            hashMap.put(Key.APP_ID, appID); //产品ID
            hashMap.put(Key.APP_VERSION, ChannelManager.getInstance().getApkVersion()); //产品版本
            hashMap.put(Key.IMEI, getImeiOrUid());
            hashMap.put(Key.ACCOUNT_ID, UserInfo.getInstance().getUid()); //账号ID
            // Purchase data uses the long keys role_id, role_name and server_id instead of the
            // rid, rn and sid keys that the other events read.
            hashMap.put(Key.ROLE_ID, getValue(data_info, "role_id"));//获取角色ID
            hashMap.put(Key.ROLE_NAME, getValue(data_info, "role_name"));//获取角色名称
            hashMap.put(Key.SERVER_ID, getValue(data_info, "server_id"));//获取区服ID
            // The amount in data_info is in hundredths of a yuan; a missing one counts as 0. Both
            // intValue calls truncate, so the reported yuan drop any fraction. For example,
            // "1999.7" becomes 1999, then 19.99, then 19, and anything under "100" reports 0.
            String amount = getValue(data_info, "amount");
            Double payMoneyD = Double.valueOf(TextUtils.isEmpty(amount) ? "0" : amount).intValue() / 100.0;
            int payMoneyI = payMoneyD.intValue();
            // Sent as an int number of yuan, not as a string like most other fields.
            hashMap.put(Key.PAY_MONEY, payMoneyI);//金额(单位是元)
            hashMap.put(Key.PRODICT_ID, getValue(data_info, "product_id"));//获取商品ID

            String chOrderId = getValue(data_info, "yh_order_id");
            if (TextUtils.isEmpty(chOrderId)) {
                chOrderId = getValue(data_info, "cp_order_id");
            }
            hashMap.put(Key.CH_ORDER_ID, chOrderId);//优先使用SDK生成的订单号(yh_order_id),为空时使用CP订单号(cp_order_id)

            requestApi("buy", hashMap);
        }
    }

    /**
     * 开启定时器
     */
    public void timer(){
        //开启定时器，上报在线事件
        if (handler != null && runnable != null) {
            // Removing first keeps at most one heartbeat pending, so repeated calls from
            // enterServer and onlineTime don't stack timers.
            handler.removeCallbacks(runnable);
            Log.d(TAG + "remove onlineTime runnable Restart");
        } else {
            Log.d(TAG + "start onlineTime Timer");
        }
        runnable = this::onlineTime;
        // 5 * 60 * 1000 = 300000 ms, or five minutes. Because the task is posted on the
        // main-looper handler, onlineTime later runs on the UI thread.
        handler.postDelayed(runnable, 5 * 60 * 1000);
    }

    /**
     * 获取值
     */
    public String getValue(HashMap<String, Object> hashMap, String key){
        // Returns the value's toString, or an empty string when the map is null or the key is
        // absent. A key stored with a null value also gives an empty string: the toString call
        // throws and the catch handles it.
        try {
            if (hashMap != null) {
                if (hashMap.containsKey(key)) {
                    return hashMap.get(key).toString();
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } catch (Exception e){
            return "";
        }
    }

    /**
     * 请求API
     */
    public void requestApi(String type, HashMap<String, Object> hashMap){
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        // The timeout of 20 and the two retries are handed to OkHttpClientInstance, which decides
        // their units and retry behaviour.
        okHttpInfo.setTime(20L);
        okHttpInfo.setRetryNum(2);

        //转换格式
        String mapJson = MyCommon.mapJsonString(hashMap);
        HashMap<String, Object> requestHashMap = new HashMap<>();
        requestHashMap.put("data", mapJson);

        // Both callbacks only log, including the event type, so a failed upload is neither retried
        // here nor reported to the caller.
        OkHttpClientInstance.getInstance().get(url, requestHashMap, okHttpInfo, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, String msg) {
                Log.d(TAG + "upload requestApi Success , Type : " + type);
            }

            @Override
            public void onFailure(int code, Call call, String msg) {
                Log.d(TAG + "upload requestApi Fail , Type : " + type + " , Msg : " + msg);
            }
        });
    }

    /**
     * 获取IMEI ，如果为空就获取 UID
     */
    public String getImeiOrUid(){
        String imei = ChannelManager.getInstance().getIMEI();
        // When the IMEI is empty or null, falls back to UserInfo's getcUid, not the getUid value
        // used for accountId.
        if (TextUtils.isEmpty(imei)){
            imei = UserInfo.getInstance().getcUid();
        }
        return imei;
    }

    /**
     * 判断此账号是否激活, false未激活,true已激活
     */
    public boolean getActivationInfo(Context context, String uid) {
        try {
            boolean isUpload = false; //默认未激活
            // Flags are kept in the private "youyiSignUpInfo" preferences as one boolean per uid
            // key, defaulting to false.
            SharedPreferences sharedPreferences = context.getSharedPreferences("youyiSignUpInfo", Context.MODE_PRIVATE);
            isUpload = sharedPreferences.getBoolean(uid, false);
            Log.i(TAG +  "getActivationInfo , uid : " + uid  + " , " + isUpload);

            // Read-then-mark: the first call for a uid returns false and writes true, and every
            // later call returns true. apply writes to disk asynchronously but updates the
            // in-memory value at once, so a quick second call still sees true.
            if (!isUpload) {
                //第一次登录，写入本地
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(uid, true);
                editor.apply();
            }
            return isUpload;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is reported as not yet uploaded, so signUp sends the event rather than
            // skipping it.
            return false;
        }
    }

    /**
     * Field names of the JSON sent by requestApi; the event methods use these constants as map
     * keys.
     */
    public class Key {
        public static final String LOG_TYPE = "logType"; //上报类型
        public static final String PLATFORM = "platform"; //平台
        public static final String CHANNEL = "channel"; //渠道
        public static final String SYSTEM_NAME = "systemName"; //系统
        public static final String APP_ID = "appId"; //产品ID
        public static final String IMEI = "imei"; //手机硬件IMEI,获取不到就用UID
        public static final String APP_VERSION = "appVersion"; //产品版本
        public static final String ACCOUNT_ID = "accountId"; //账号ID
        public static final String ROLE_ID = "roleId"; //角色ID
        public static final String ROLE_NAME = "roleName"; //角色名称
        public static final String SERVER_ID = "serverId"; //区服ID
        public static final String LEVEL = "level"; //角色等级
        public static final String VIP_LEVEL = "vipLevel"; //VIP等级
        public static final String PAY_MONEY = "payMoney"; //金额
        public static final String PAY_TYPE = "payType"; //支付类型
        public static final String CH_ORDER_ID = "chOrderId"; //订单号
        public static final String CURRENCY = "currency"; //货币
        public static final String MAC = "mac"; //设备MAC
        public static final String DEVICE_TYPE = "deviceType"; //设备类型
        public static final String REGION = "region"; //地区
        public static final String ORDER_ID = "orderId"; //订单号
        public static final String DURATION = "duration"; //时长
        public static final String PRODICT_ID = "productId"; //获取商品ID
        public static final String START_LEVEL = "startLevel"; //起始等级
        public static final String END_LEVEL = "endLevel"; //结束等级
        public static final String LEVEL_TYPE = "levelType"; //等级类型
        public static final String DEVICE_NAME = "deviceName"; //设备名称
    }
}
