/*
 * Holds SDK-wide state in one singleton: the Activity captured by init, device info, and many
 * fields set through setters and read back through getters. Game ID, channel ID, app ID and both
 * JH channel lookups go to SdkInfo with the saved Activity, or with YH_Application.context before
 * init. Other lookups pass the static context as it stands, which is null before init.
 * getChannelConfig and getSDKConfig cache the raw config string once it is fetched non-empty, then
 * extract single keys with MyCommon.getJsonDataValue. isPurePlatform, isFxGame and isChannelB
 * parse SDK config flags with defaults, and isRequestYh combines them.
 */
package prj.iyinghun.platform.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Application;
import prj.iyinghun.platform.sdk.common.AndroidOSInfo;
import prj.iyinghun.platform.sdk.common.ApkInfo;
import prj.iyinghun.platform.sdk.common.DeviceInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.data.DeviceIdStore;

/**
 * The lint warning is suppressed because a static field holds an Activity. The first Activity
 * passed to init stays referenced, since nothing here clears it.
 */
@SuppressLint("StaticFieldLeak")
public class ChannelManager {

    /**
     * Assigned only by the first init call and never reset.
     */
    private static Activity context = null;

    /**
     * Returned by getMySDKVersion and logged by init.
     */
    private static final String MY_SDK_VERSION = "2.3.0.3";

    private boolean isBuyActivity = false;
    private boolean isSwChannel = false;
    private boolean isShowGameSpiritButton = false;
    private boolean isShowSvipButton = false;
    /**
     * Integer flags. isOpenGdtBuy must equal 1 for getJHChannelGdt to add its prefix.
     * isOpenRealName starts at 1, the others at 0.
     */
    private int isChecking = 0;
    private int isOpenGdtBuy = 0;
    private int isOpenRealName = 1;
    private JSONArray replaceH5Url = null;
    private HashMap<String, Object> role_info = null;
    private JSONObject initData = null;
    private JSONObject initVerify_v3 = null;
    private HashMap<String, Object> loginRspExtra = null;

    /*
     * 设备信息
     */
    private static DeviceInfo deviceInfo;

    private String platform;
    private String platformData;
    private String oldChannelID;
    private String gameVersion;
    private String orientation;
    private String h5GameUrl;
    private String gameSpiritUrl;
    private String sVipUrl;
    private String config;
    private String sdkConfig;
    private String toBnAppKey;

    /*
     * 获取全局变量接口
     */
    private static final ChannelManager instance = new ChannelManager();

    public static ChannelManager getInstance() {
        return instance;
    }

    /*
     * 初始化SDK环境信息
     */
    public void init(Activity activity) {
        // Only the first call captures the Activity and creates deviceInfo. Later calls just log,
        // even when given a different Activity.
        if (context == null) {
            Log.i("PLATFORM SDK INIT");
            Log.i("PLATFORM SDK Version: " + MY_SDK_VERSION );
            context = activity;
            deviceInfo = DeviceInfo.getInstance(activity);
            deviceInfo.getADID();
        } else {
            Log.d("ChannelManager init 不重复初始化");
        }
    }

    // 获取产品ID
    public String getGameID() {
        // Before init, falls back to the application context, so the game ID is available early.
        if (context != null) {
            return SdkInfo.getInstance().getGameID(context);
        } else {
            return SdkInfo.getInstance().getGameID(YH_Application.context);
        }
    }

    // 获取渠道ID
    public String getChannelID() {
        // When switch channel is on, the channel ID is always "2", whatever SdkInfo holds.
        if (isSwChannel) {
            Log.i("SwitchChannel , ChannelID : 2");
            return "2";
        } else {
            if (context != null) {
                return SdkInfo.getInstance().getChannelId(context);
            } else {
                return SdkInfo.getInstance().getChannelId(YH_Application.context);
            }
        }
    }

    public String getOldChannelID(){
        // Never returns null: both null and "" come back as "".
        if(TextUtils.isEmpty(oldChannelID)){
            return "";
        }
        return oldChannelID;
    }

    public void setOldChannelID(String oldChannelID){
        this.oldChannelID = oldChannelID;
    }

    public boolean isShowGameSpiritButton(){
        return isShowGameSpiritButton;
    }

    public void setShowGameSpiritButton(boolean isShowGameSpiritButton){
        this.isShowGameSpiritButton = isShowGameSpiritButton;
    }

    public boolean isShowSvipButton(){
        return isShowSvipButton;
    }

    public void setShowSvipButton(boolean isShowSvipButton){
        this.isShowSvipButton = isShowSvipButton;
    }

    // 获取支付需要的签名KEY
    public String getPaySign() {
        // Uses context without a fallback, so before init SdkInfo receives null. The same holds
        // for the BN key and ID getters.
        return SdkInfo.getInstance().getPaySign(context);
    }

    // 获取APP ID
    public String getAppID() {
        if (context != null) {
            return SdkInfo.getInstance().getAppID(context);
        } else {
            return SdkInfo.getInstance().getAppID(YH_Application.context);
        }
    }

    // 获取BN APP KEY
    public String getBnAppKey() {
        return SdkInfo.getInstance().getBnAppKey(context);
    }

    // 获取BN APP ID
    public String getBnAppID() {
        return SdkInfo.getInstance().getBnAppID(context);
    }

    public String getJHChannel() {
        // Prefers a bn_channel.txt entry read through ApkInfo.getMetaInfFile, then the SdkInfo
        // value. Example: with channel "abc", old channel ID "17" and a GDT build, the result is
        // "gdt_abc". Any other old channel ID, or a non-GDT build, gives "abc".
        Context ctx = context;
        if (context == null) {
            ctx = YH_Application.context;
        }
        String metaData = ApkInfo.getMetaInfFile(ctx, "bn_channel.txt");
        if (TextUtils.isEmpty(metaData)) {
            metaData = SdkInfo.getInstance().getJHChannel(ctx);
        }
        // Each branch that does not match returns the channel unchanged.
        if (!TextUtils.isEmpty(ChannelManager.getInstance().getOldChannelID())) {
            if (ChannelManager.getInstance().getOldChannelID().equals("17")) {
                if(ChannelManager.getInstance().isGdtSdk(ctx)){
                    return "gdt_" + metaData;
                }
                return metaData;
            }
        }
        return metaData;
    }

    public String getJHChannelGdt() {
        // Same lookup as getJHChannel, but the "gdt_" prefix also needs isOpenGdtBuy == 1. Until
        // that flag is set, a GDT build gets the plain channel.
        Context ctx = context;
        if (context == null) {
            ctx = YH_Application.context;
        }
        String metaData = ApkInfo.getMetaInfFile(ctx, "bn_channel.txt");
        if (TextUtils.isEmpty(metaData)) {
            metaData = SdkInfo.getInstance().getJHChannel(ctx);
        }
        if (!TextUtils.isEmpty(ChannelManager.getInstance().getOldChannelID())) {
            if (ChannelManager.getInstance().getOldChannelID().equals("17")) {
                if (ChannelManager.getInstance().isGdtSdk(ctx) && isOpenGdtBuy == 1){
                    return "gdt_" + metaData;
                }
                return metaData;
            }
        }
        return metaData;
    }

    /**
     * 获取DeviceId
     *
     * @return
     */
    public String getDeviceId() {
        // A null or empty ID from the store is returned as "".
        String deviceId = DeviceIdStore.getInstance().getDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        return deviceId;
    }

    /**
     * 获取AD_ID
     *
     * @return
     */
    public String getADID() {
        // deviceInfo is static and stays null until init runs, so this and the other deviceInfo
        // getters need init first.
        return deviceInfo.getAD_ID();
    }

    /**
     * 获取AndroidID
     *
     * @return
     */
    public String getAndroidID() {
        return deviceInfo.getAndroidID();
    }

    /**
     * 获取IMEI
     *
     * @return
     */
    public String getIMEI() {
        return deviceInfo.getIMEI();
    }

    /**
     * 获取ApkPackageName
     *
     * @return
     */
    public String getApkPackageName() {
        return ApkInfo.getApkPackageName(context);
    }

    /**
     * 获取ApkVersion
     *
     * @return
     */
    public String getApkVersion() {
        return ApkInfo.getApkVersion(context);
    }

    /**
     * 获取ApkVersionCode
     *
     * @return
     */
    public int getApkVersionCode() {
        return ApkInfo.getVersionCode(context);
    }

    /**
     * 获取DeviceName
     *
     * @return
     */
    public String getDeviceName() {
        return deviceInfo.getDeviceName();
    }

    /**
     * 获取LocalIpAddress
     *
     * @return
     */
    public String getLocalIpAddress() {
        return deviceInfo.getLocalIpAddress();
    }

    /**
     * 获取MACAddress
     *
     * @return
     */
    public String getMACAddress() {
        return deviceInfo.getMACAddress();
    }

    /**
     * 获取AndroidVersion
     * （例如："5.1.1"）
     *
     * @return
     */
    public String getAndroidVersion() {
        return AndroidOSInfo.getAndroidVersion();
    }

    /**
     * 获取AndroidSDKLevel
     * （例如：22）
     *
     * @return
     */
    public String getAndroidSDKLevel() {
        // Concatenating with "" turns the int SDK level into a string, e.g. 22 becomes "22".
        return AndroidOSInfo.getAndroidSDKInt() + "";
    }

    /*
     * 获取游戏是否开启调试模式
     */
    public static boolean isDebugEnble(Context ctx) {
        // Static, and uses the Context passed in rather than the saved Activity.
        return SdkInfo.isDebugEnable(ctx);
    }

    /*
     * 获取SDK版本号
     */
    public String getMySDKVersion() {
        return MY_SDK_VERSION;
    }

    /*
     * 获取游戏平台
     */
    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /*
     * 获取平台数据
     */
    public String getPlatformData() {
        return platformData;
    }

    public void setPlatformData(String platformData) {
        this.platformData = platformData;
    }

    public void setGameVersion(String gameVersion){
        this.gameVersion = gameVersion;
    }

    public String getGameVersion(){
        // An empty version is replaced by "1.0.0" and kept in the field, so later calls return it
        // too.
        if(TextUtils.isEmpty(gameVersion)){
            gameVersion ="1.0.0";
        }
        return gameVersion;
    }

    public String getOrientation(){
        return orientation;
    }

    public void setOrientation(String orientation){
        this.orientation = orientation;
        // "0" sets sensor portrait and "1" sets sensor landscape on YH_Common. Any other value,
        // including null, is only stored.
        if(!TextUtils.isEmpty(orientation) && orientation.equals("0")){
            YH_Common.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if(!TextUtils.isEmpty(orientation) && orientation.equals("1")){
            YH_Common.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public String getH5GameUrl(){
        return h5GameUrl;
    }

    public void setH5GameUrl(String h5GameUrl){
        this.h5GameUrl = h5GameUrl;
    }

    public String getGameSpiritUrl(){
        return gameSpiritUrl;
    }

    public void setGameSpiritUrl(String gameSpiritUrl){
        this.gameSpiritUrl = gameSpiritUrl;
    }

    public String getSvipUrl(){
        return sVipUrl;
    }

    public void setSvipUrl(String sVipUrl){
        this.sVipUrl = sVipUrl;
    }

    public String getToBnAppKey(){
        return toBnAppKey;
    }

    public void setToBnAppKey(String toBnAppKey){
        this.toBnAppKey = toBnAppKey;
    }

    public boolean getSwitchChannel(){
        return isSwChannel;
    }

    public void setSwitchChannel(boolean isSwChannel){
        this.isSwChannel = isSwChannel;
    }

    public int getIsChecking(){
        return isChecking;
    }

    public void setIsChecking(int isChecking){
        this.isChecking = isChecking;
    }

    public int getIsOpenGdtBuy(){
        return isOpenGdtBuy;
    }

    public void setIsOpenGdtBuy(int isOpenGdtBuy){
        this.isOpenGdtBuy = isOpenGdtBuy;
    }

    public int getIsOpenRealName(){
        return isOpenRealName;
    }

    public void setIsOpenRealName(int isOpenRealName){
        this.isOpenRealName = isOpenRealName;
    }

    public JSONObject getInitVerify_v3(){
        // Created lazily as an empty object, so callers never get null.
        if(null == initVerify_v3){
            initVerify_v3 = new JSONObject();
        }
        return initVerify_v3;
    }

    public String getInitVerify_v3(String key){
        // Returns "" for a missing key, and optString's "" default covers a null value.
        if(ChannelManager.getInstance().getInitVerify_v3().has(key)){
            return ChannelManager.getInstance().getInitVerify_v3().optString(key,"");
        } else {
            return "";
        }
    }

    public void setInitVerify_v3(JSONObject initVerify_v3){
        this.initVerify_v3 = initVerify_v3;
    }

    public JSONArray getReplaceH5Url(){
        return replaceH5Url;
    }

    public void setReplaceH5Url(JSONArray replaceH5Url){
        this.replaceH5Url = replaceH5Url;
    }

    public HashMap<String, Object> getLoginRspExtra(){
        // Lazily created empty map, so callers can add entries without a null check.
        if(null == loginRspExtra){
            loginRspExtra = new HashMap<String,Object>();
        }
        return loginRspExtra;
    }

    public void setLoginRspExtra(HashMap<String, Object> loginRspExtra){
        this.loginRspExtra = loginRspExtra;
    }

    public boolean isGdtSdk(Context ctx){
        return SdkInfo.getInstance().getIsGdtSdk(ctx);
    }

    public JSONObject getInitData() {
        return initData;
    }

    public void setInitData(JSONObject initData) {
        this.initData = initData;
    }

    public void setRole_info(HashMap<String, Object> role_info){
        this.role_info = role_info;
    }

    public HashMap<String, Object> getRole_info(){
        return role_info;
    }

    public boolean isBuyActivity() {
        return this.isBuyActivity;
    }

    public void setBuyActivity(boolean isBuyActivity) {
        this.isBuyActivity = isBuyActivity;
    }

    public String getChannelConfig(Context ctx, String key){
        // The first non-empty fetch is cached. Later calls ignore ctx, and every lookup is logged
        // with its value.
        if(TextUtils.isEmpty(config)){
            config = SdkInfo.getInstance().getConfig(ctx);
        }
        String value = MyCommon.getJsonDataValue(config, key);
        Log.i("Get Channel Config Info : " + key + " ===> " + value);
        return value;
    }

    public String getSDKConfig(Context ctx, String key){
        // Cached like config but not logged. Every flag method below goes through here.
        if(TextUtils.isEmpty(sdkConfig)){
            sdkConfig = SdkInfo.getInstance().getSDKConfig(ctx);
        }
        String value = MyCommon.getJsonDataValue(sdkConfig, key);
        return value;
    }

    public String getChannelXml(Context ctx, String key){
        String value = "";
        // Not cached: each call queries SdkInfo again.
        value = SdkInfo.getInstance().getChannelXml(ctx, key);
        Log.i("Get Channel XML , Config Info : " + key + " ===> " + value);
        return value;
    }

    public boolean isPurePlatform() {

        boolean isPurePlat = false;
        try {
            // Defaults to false. Boolean.parseBoolean returns true only for "true", ignoring case.
            // Any exception also leaves false.
            String isPlat = getInstance().getSDKConfig(context, "IS_PURE_BN");
            if (!TextUtils.isEmpty(isPlat)) {
                isPurePlat = Boolean.parseBoolean(isPlat);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isPurePlat;
    }

    public boolean isFxGame() {

        // Defaults to true when the key is missing or empty. Any other non-empty value except
        // "true" (ignoring case) makes it false.
        boolean isFxGame = true;
        try {
            String isFxSw = getInstance().getSDKConfig(context, "IS_FX_GAME");
            if (!TextUtils.isEmpty(isFxSw)) {
                isFxGame = Boolean.parseBoolean(isFxSw);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isFxGame;
    }

    public boolean isChannelB() {

        boolean isChannelB = false;
        try {
            // Defaults to false, parsed the same way as IS_PURE_BN.
            String isChannelSw = getInstance().getSDKConfig(context, "IS_CHANNEL_B");
            if (!TextUtils.isEmpty(isChannelSw)) {
                isChannelB = Boolean.parseBoolean(isChannelSw);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isChannelB;
    }

    public boolean isRequestYh() {

        // Checked in order: an FX game gives true; otherwise pure platform or switch channel gives
        // false; otherwise true. Example: IS_FX_GAME "false" with IS_PURE_BN "true" gives false.
        // An empty IS_FX_GAME gives true whatever the other flags are.
        boolean requestYh = false;
        if (isFxGame()) {
            requestYh = true;
        } else if (isPurePlatform()) {
            requestYh = false;
        } else if (getSwitchChannel()) {
            requestYh = false;
        } else {
            requestYh = true;
        }
        return requestYh;
    }
}
