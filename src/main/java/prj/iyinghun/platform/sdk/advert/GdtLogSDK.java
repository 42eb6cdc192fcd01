/*
 * Reports game events to the GDTAction reporting library: registration, login, role creation, role
 * level, purchase and app start. init must run first: it reads two channel flags and two config
 * values, initialises GDTAction, and sets isInit, which every other method checks before doing
 * anything. Each flag is on only when it is exactly "true". isLimitRegUploadBuy ties registration,
 * purchase and start reports to the stored game start time and to activation records in
 * GdtManager. isLimitGdtBuyNum caps purchase reports using a count that GdtManager saves after
 * each one. Failures are caught and sent to CrashReporter.
 */
package prj.iyinghun.platform.sdk.advert;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.gdt.action.ActionType;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Application;
import prj.iyinghun.platform.sdk.advert.manager.GdtManager;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.data.SdCardStore;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.statistics.CrashReporter;

/**
 * 广点通 SDK 行为上报类
 *
 */
public class GdtLogSDK {

    private final String TAG = "[GdtLogSDK] ";
    private static final GdtLogSDK instance = new GdtLogSDK();
    /**
     * Set only when init finishes with both config values present; while it is false, every
     * reporting method returns without calling GDTAction.
     */
    private boolean isInit = false;
    private Context context;
    /**
     * Channel flags read in init; the empty default leaves both off until then, and any value
     * other than "true" also leaves them off.
     */
    private String isLimitGdtBuyNum   = "";
    private String isLimitRegUploadBuy = "";


    public GdtLogSDK() {
    }

    public static GdtLogSDK getInstance() {

        return instance;
    }

    public void init(Context context) {
        try {
            isLimitGdtBuyNum    = ChannelManager.getInstance().getChannelXml(context, GdtManager.Type.IS_LIMIT_GDT_BUY_NUM);
            isLimitRegUploadBuy = ChannelManager.getInstance().getChannelXml(context, GdtManager.Type.IS_LIMIT_REG_UPLOAD_BUY);

            String userActionSetID = GdtManager.getInstance().getConfig(context, "UserActionSetID");
            String secretKey = GdtManager.getInstance().getConfig(context, "AppSecretKey");

            String channelID = ChannelManager.getInstance().getJHChannel();//获取聚合渠道号
            // The secret key is never written to the log; it shows as "***" when present and as
            // empty when missing.
            Log.i(TAG + "UserActionSetID : " + userActionSetID + " , AppSecretKey : " + (TextUtils.isEmpty(secretKey) ? "" : "***") + " , ChannelID : " + channelID);
            // If either value is missing, init stops before GDTAction.init, so isInit stays false
            // and nothing is reported for the rest of the run.
            if (TextUtils.isEmpty(userActionSetID) || TextUtils.isEmpty(secretKey)) {
                CrashReporter.getInstance().reportError("广点通-初始化失败","广点通SDK参数缺失");
                return;

            }

            //SDK初始化
            GDTAction.init(YH_Application.context, userActionSetID, secretKey, channelID);

            this.context = context;
            isInit = true;
            Log.i(TAG + "Init Success");
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReporter.getInstance().reportThrowable("广点通-初始化失败",e);
        }
    }

    public void setUid(String userID) {

        if (!isInit) {
            Log.d(TAG + "setUid Fail , no init");
            return;
        }

        // Both null and empty IDs are rejected, so GDTAction never receives a blank unique ID.
        if (TextUtils.isEmpty(userID)) {
            Log.d(TAG + "setUid Fail , uid is null");
            return;
        }

        //设置UserID
        GDTAction.setUserUniqueId(userID);
        Log.d(TAG + "setUid Success");

    }


    public void signUp(boolean isRepeat) {

        if (!isInit) return;
        try {
            // Whether a registration was already recorded, looked up through GdtManager using the
            // activity held by YH_Common.
            boolean isRegister = GdtManager.getInstance().getActivationInfo(YH_Common.getInstance().getInitActivity(), GdtManager.IS_UPLOAD_SIGN_UP);

            // A repeat sign-up is reported unconditionally only while isLimitRegUploadBuy is off.
            // For example, with isRepeat true and the flag "true", control falls to the else
            // branch and is treated like a first sign-up, which is reported only if isRegister is
            // false.
            if (isRepeat && !"true".equals(isLimitRegUploadBuy)) {
                GDTAction.logAction(ActionType.REGISTER);
                Log.i(TAG + "SignUp Success , isRepeat : true");

            }else {

                if (!isRegister) {


                    // With the flag on, START_APP is logged just before REGISTER, so a new user
                    // produces both actions in that order.
                    if("true".equals(isLimitRegUploadBuy)){
                        GDTAction.logAction(ActionType.START_APP);
                        Log.i(TAG + "START_APP Report Success , Type : isLimitRegUploadBuy = true");
                    }


                    GDTAction.logAction(ActionType.REGISTER);
                    Log.i(TAG + "SignUp Success");
                }else {
                    if("true".equals(isLimitRegUploadBuy)) {
                      Log.i(TAG + "SignUp Fail , No New User , Type : isLimitRegUploadBuy = true");
                    }else {
                        Log.i(TAG + "SignUp Fail , No New User");
                    }



                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReporter.getInstance().reportThrowable("广点通-上报注册失败",e);
        }

    }

    public void login() {
        if(!isInit) {
            return;
        }

        // Login is always reported with the fixed type "default" and success true.
        String type = "default";
        boolean success = true;
        ActionUtils.onLogin(type, success);
        Log.i(TAG+"upload login Success");
    }

    public void createRole(HashMap<String,Object> params) {

        if(!isInit || params == null) {
            return;
        }

        try {
            if(params.containsKey("rn")) {
                // If the key is present but its value is null, toString throws; the catch below
                // reports that instead of passing it to the caller.
                String role_name = params.get("rn").toString();
                ActionUtils.onCreateRole(role_name);
                Log.i(TAG+"upload createRole Success");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.i(TAG+"upload createRole Fail , "+e.getMessage());
            CrashReporter.getInstance().reportThrowable("广点通-上报创建角色失败",e);
        }
    }

    public void roleUpdate(HashMap<String,Object> params) {
        if(!isInit || params == null) {
            return;
        }
        try {
            if(params.containsKey("rl")) {
                // The level is parsed from the value's string form, so "12" gives 12; a
                // non-numeric value throws NumberFormatException, which ends in the catch.
                int role_level = Integer.valueOf(params.get("rl").toString());
                ActionUtils.onUpdateLevel(role_level);
                Log.i(TAG+"upload roleUpdate Success");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.i(TAG+"upload roleUpdate Fail , "+e.getMessage());
            CrashReporter.getInstance().reportThrowable("广点通-上报角色升级失败",e);
        }

    }

    /**
     * 支付上报
     * @param isSuccess 是否成功
     * @param price 支付金额
     */
    public void buy(boolean isSuccess,int price) {
        if(!isInit) {
            return;
        }

        // While isLimitRegUploadBuy is on, a purchase is reported only on the same day as the
        // stored game start time. That time is treated as seconds and multiplied by 1000 for
        // formatTime, so a stored 90 becomes 90000 ms.
        if ("true".equals(isLimitRegUploadBuy) && !TimeUtil.isToday(TimeUtil.formatTime(Long.valueOf(SdCardStore.getInstance().getStartGameTime()) * 1000))) {
            Log.i(TAG + "buy isSuccess : " + isSuccess + " , isLimitRegUploadBuy : " + isLimitRegUploadBuy + " , isToday = false");
            return;
        }

        // The count cap is checked before isSuccess, so once the saved count reaches the limit,
        // even successful purchases are dropped.
        if ("true".equals(isLimitGdtBuyNum)) {
            int limitBuyNum = GdtManager.getInstance().getLimitBuyNum();
            Log.i(TAG + "buy isSuccess : " + isSuccess + " , isLimitGdtBuyNum : " + isLimitGdtBuyNum + " , Limit Num : " + limitBuyNum);

            if (GdtManager.getInstance().isArrivalsBuyNum(limitBuyNum)) {
                return;
            }
        }

        if (!isSuccess) {
            Log.i(TAG + "buy Fail , Not reported");
            return;
        }

        try {
            JSONObject propertiesObj = new JSONObject();
            propertiesObj.put("value", price);
            propertiesObj.put("name", ChannelManager.getInstance().getDeviceName());

            GDTAction.logAction(ActionType.PURCHASE, propertiesObj);

            // The count only grows after logAction returns, so a report that throws leaves the cap
            // unchanged.
            GdtManager.getInstance().savaGdtBuyNum();
            Log.i(TAG + "buy Success , Request Success !");
        } catch (Throwable e) {
            e.printStackTrace();
            Log.i(TAG + "buy Fail , Msg : " + e.getMessage());
            CrashReporter.getInstance().reportThrowable("广点通-上报支付失败",e);
        }
    }

    /**
     * 启动时上报
     */
    public void onResume(Activity activity) {
        if (!isInit) return;
        try {
            // With the flag on, START_APP is sent only when TimeUtil counts the start time as
            // yesterday and the second-day flag from GdtManager is not yet set; otherwise nothing
            // is reported.
            if("true".equals(isLimitRegUploadBuy)) {

                Log.i(TAG + "onResume START_APP Report Fail , Type : isLimitRegUploadBuy = true");

                String startGameTime = SdCardStore.getInstance().getStartGameTime();
                if(TimeUtil.isYesterday(startGameTime,true)){
                    boolean isUploadSecondDay = GdtManager.getInstance().getActivationInfo(activity,GdtManager.IS_UPLOAD_SECOND_DAY);
                    if(isUploadSecondDay) return;
                    GDTAction.logAction(ActionType.START_APP, new JSONObject());
                    Log.i(TAG + "onResume START_APP SecondDay Report Success");
                }else {
                    Log.i(TAG + "onResume START_APP SecondDay Fail , isYesterday = false , Time : "+startGameTime);
                }


            }else {
                String startGameTime = SdCardStore.getInstance().getStartGameTime();
                // Without the flag, START_APP is sent on every resume. It carries an empty JSON
                // properties object when the start time counts as yesterday, and no properties
                // otherwise.
                if(TimeUtil.isYesterday(startGameTime,true)) {
                    GDTAction.logAction(ActionType.START_APP, new JSONObject());
                    Log.i(TAG + "onResume START_APP SecondDay Success");
                }else {
                    GDTAction.logAction(ActionType.START_APP);
                    Log.i(TAG + "onResume START_APP Success");
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReporter.getInstance().reportThrowable("广点通-上报START_APP失败",e);
        }
    }



}
