/*
 * Adapts the generic channel interface of CsdkViewInfImpl to WancmsSDKManager. Init, login,
 * payment, role upload, the float view and some lifecycle hooks are forwarded to the manager, and
 * its listener results are reported back through the CallBackAll stored at init. csdkInit must run
 * first, since it sets both sdkmanager and mCallBackAll, which the forwarding methods and every
 * listener use. Login time, game id and the last uploaded role are kept in fields and reused by
 * setChannelParams and csdkPay; several hooks are empty.
 */
package com.lanritra.yidezl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.lanritra.basicprj.bean.CsdkLoginBean;
import com.lanritra.basicprj.bean.PayOrderInfoBean;
import com.lanritra.basicprj.bean.RoleInfoBean;
import com.lanritra.basicprj.bean.response.DeepCreateResponse;
import com.lanritra.basicprj.callback.ActionCallBack;
import com.lanritra.basicprj.callback.CallBackAll;
import com.lanritra.basicprj.inf.CsdkViewInfImpl;
import com.lanritra.basicprj.utils.LogUtil;
import com.lanritra.basicprj.utils.Utils;
import com.wancms.sdk.WancmsSDKManager;
import com.wancms.sdk.domain.LoginErrorMsg;
import com.wancms.sdk.domain.LogincallBack;
import com.wancms.sdk.domain.LogoutErrorMsg;
import com.wancms.sdk.domain.LogoutcallBack;
import com.wancms.sdk.domain.OnInstanceLinstener;
import com.wancms.sdk.domain.OnLoginListener;
import com.wancms.sdk.domain.OnLogoutListener;
import com.wancms.sdk.domain.OnPaymentListener;
import com.wancms.sdk.domain.PaymentCallbackInfo;
import com.wancms.sdk.domain.PaymentErrorMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class YiDeZL_SDK extends CsdkViewInfImpl {
    public WancmsSDKManager sdkmanager;
    /**
     * Static, so it is shared by all instances; each listener reports through it rather than
     * through the ActionCallBack passed to the method.
     */
    private static CallBackAll mCallBackAll;
    /**
     * Set by csdkUpRoleMsg; csdkPay falls back to its role id when the order has no player code.
     */
    private RoleInfoBean roleInfo;
    private long mLoginTime;
    private String mGameId;

    @Override
    public void csdkInit(Activity activity, CallBackAll allLintener) {
        mCallBackAll = allLintener;
        sdkmanager = WancmsSDKManager.getInstance(activity, new OnInstanceLinstener() {

            @Override
            public void InstanceSuccess() {
                //初始化成功
                mCallBackAll.authSuccess();
            }

        });
        // Read from the app's meta-data and later sent as gameid by setChannelParams.
        mGameId = Utils.getMetaDataParam(activity,"WANCMS_GAMEID");
    }

    private boolean checkNull(String s) {
        return !s.isEmpty() && s != null;
    }

    //进行支付
    @Override
    public void csdkPay(Activity activity, PayOrderInfoBean mPayInfo, final DeepCreateResponse mDeepCreate, ActionCallBack mActionCallBack) {
        // Role id precedence is the order's player code, else the last uploaded role, else "1":
        // with no player code and a role whose id is r9 the result is r9, and with neither it is
        // 1.
        String  role_id = "1";
        if (mPayInfo.getPlayerCode() == null){
            if (roleInfo != null)
            role_id = roleInfo.getRole_id();
        }else {
            role_id = mPayInfo.getPlayerCode();
        }
        // The order id comes from the server-created order, and both outcomes go to mCallBackAll,
        // with failure reported as code 2.
        sdkmanager.showPay(activity,
                role_id, //角色ID
                String.valueOf(mPayInfo.getAmount()),//充值金额
                mPayInfo.getServerNum(), //游戏区服ID
                mPayInfo.getProductName(),//商品名称
                mPayInfo.getProductDesc(),//商品描述
                mDeepCreate.getOrderid(),//传入服务端返回的订单号
                new OnPaymentListener() {

                    @Override
                    public void paymentError(PaymentErrorMsg payerrormsg) {
                        //支付失败 回调
                        mCallBackAll.payFail(2,payerrormsg.msg);
                    }

                    @Override
                    public void paymentSuccess(
                            PaymentCallbackInfo paysuccess) {
                        //支付成功 回调
                        mCallBackAll.paySuccess(paysuccess.msg);
                    }
                });
    }

    @Override
    public void csdkAppOnCreate(Application application) {

    }

    @Override
    public void csdkExitFinish(Activity context) {
        // Frees the manager through recycle once the exit completes.
        sdkmanager.recycle();
    }

    @Override
    public void csdkLogin(Activity activity ,final ActionCallBack mActionCallBack) {
        // Success copies the username into both user id and open id, uses sign as the token, and
        // keeps logintime for setChannelParams.
        sdkmanager.showLogin(activity, false, new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack logincallBack) {
                mLoginTime = logincallBack.logintime;
                //登录成功回调

                CsdkLoginBean mCsdkLoginBean = new CsdkLoginBean();
                mCsdkLoginBean.setUserId(logincallBack.username);
                mCsdkLoginBean.setToken(logincallBack.sign);
                mCsdkLoginBean.setOpenId(logincallBack.username);
                mCsdkLoginBean.setLogintime(logincallBack.logintime+"");

                mCallBackAll.loginSuccess(mCsdkLoginBean);
                LogUtil.e("csdk登录成功" +"logintime:"+logincallBack.logintime+" "+"username:"+logincallBack.username);
            }

            @Override
            public void loginError(LoginErrorMsg loginerrormsg) {
                //登录失败回调
                mCallBackAll.loginFaild(2,loginerrormsg.msg);
            }
        });
    }

    @Override
    public void csdkSwitchAccount(Activity activity ,final ActionCallBack mActionCallBack) {
        // Reports logout success at once without calling the manager.
        mCallBackAll.logoutSuccess();
    }

    @Override
    public void csdkLogout(Activity activity ,ActionCallBack actionCallBack) {
        mCallBackAll.logoutSuccess();
    }

    @Override
    public void csdkUpRoleMsg(Activity activity, RoleInfoBean params, ActionCallBack actionCallBack) {
        // Stored before the upload so that later csdkPay calls can use its role id.
        roleInfo = params;
        // Stays null if parsing throws, and is then passed as the extra role info.
        JSONObject jsonObject = null;
        try
        {
            //如果需要传一些扩展信息，下面是一份JSON格式的样例
            String exclusiveJsonStr = "{\"a\":\"123456\",\"b\":{\"a\":\"21612\"}}";
            jsonObject = new JSONObject(exclusiveJsonStr);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
	   /*
	   	上传角色信息
	    */
        sdkmanager.setRoleDate(activity,
                roleInfo.getRole_id(), //角色ID
                roleInfo.getRole_name(), //角色名称
                String.valueOf(roleInfo.getRole_level()), //角色等级
                roleInfo.getServer_id(), //游戏区服ID
                roleInfo.getServer_name(), //游戏区服名称
                jsonObject //角色其他信息
        );
    }


    @Override
    public void csdkExit(Activity activity, ActionCallBack mActionCallBack) {

        // Reports code 5 with "exit" straight to the caller's callback; no manager call is made
        // here.
        mActionCallBack.onActionResult(5, "exit");
        //执行退出动作
    }


    @Override
    public void csdkOnBackPressed(Activity activity) {

    }

    @Override
    public void csdkOnRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the manager's static handler, so no instance is needed.
        WancmsSDKManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void csdkCloseFloatView(Activity activity) {

    }


    // 显示悬浮按钮，并监听其中的登出
    @Override
    public void csdkShowFloatView(Activity activity) {
        // Called from csdkOnResume, so the float view is requested on every resume; a logout error
        // is reported as a login failure with code 2.
        sdkmanager.showFloatView(new OnLogoutListener() {
            @Override
            public void logoutSuccess(LogoutcallBack logoutcallBack) {
                mCallBackAll.logoutSuccess();
            }

            @Override
            public void logoutError(LogoutErrorMsg logouterrormsg) {
                mCallBackAll.loginFaild(2,logouterrormsg.msg);
            }
        });
    }


    @Override
    public void payResultFromWechat(int payResultCode) {

    }

    @Override
    public void csdkOnAppAttachBaseContext(Application application, Context base) {

    }

    @Override
    public void csdkOnAppConfigurationChanged(Application application, Configuration newConfig) {

    }


    @Override
    public void csdkOnStart(Activity activity) {

    }

    @Override
    public void csdkOnResume(Activity activity) {
        csdkShowFloatView(activity);
    }

    @Override
    public void csdkOnPause(Activity activity) {

    }

    @Override
    public void csdkOnStop(Activity activity) {

    }

    @Override
    public void csdkOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void csdkOnRestart(Activity activity) {
        // The restart hook forwards to the manager's ReStartServer.
        sdkmanager.ReStartServer();
    }

    @Override
    public void csdkOnDestroy(Activity activity) {

    }

    @Override
    public void csdkOnConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void csdkOnNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void wechatShareResult(int resultInt) {

    }

    @Override
    public void authWechatRestlt(String platForm, String resultString, int resultCode) {

    }

    @Override
    public void loginWechatRestlt(String platForm, String resultString, int resultCode) {

    }

    @Override
    public String getWXAppId() {
        // No WeChat app id or key is supplied; both getters return null.
        return null;
    }

    @Override
    public String getWXAppKey() {
        return null;
    }

    @Override
    public JSONObject setChannelParams(JSONObject oldJson) {
        try {
            // Mutates and returns the same object; a JSONException skips the put that follows it,
            // and org.json removes the gameid key when mGameId is null.
            oldJson.put("logintime",mLoginTime);
            oldJson.put("gameid",mGameId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oldJson;
    }


}
