/*
 * A channel plug-in extends this class and implements every method, all of them abstract: account
 * and payment actions, Android lifecycle forwarding for activity and application, WeChat results
 * and app keys, and channel parameters. csdkInit receives the CallBackAll for init, login, logout
 * and pay results, while each action call also takes its own ActionCallBack. The example calls
 * csdkInit first, then login, role upload, pay and the rest.
 */
package com.lanritra.basicprj.inf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.lanritra.basicprj.bean.PayOrderInfoBean;
import com.lanritra.basicprj.bean.RoleInfoBean;
import com.lanritra.basicprj.bean.response.DeepCreateResponse;
import com.lanritra.basicprj.callback.ActionCallBack;
import com.lanritra.basicprj.callback.CallBackAll;

import org.json.JSONObject;

/**
 * What the host framework calls on a channel plug-in. The host loads the plug-in by class name,
 * hands it its activity, application and callbacks, and forwards lifecycle and account calls.
 */
public abstract class CsdkViewInfImpl {

    /**
     * The listener given here is the only CallBackAll a plug-in receives; no other method takes
     * one.
     */
    public abstract void csdkInit(Activity activity, CallBackAll allLintener);

    /**
     * Takes both the game's order and the host server's created order, whose order id the plug-in
     * can pass to the channel.
     */
    public abstract void csdkPay(Activity activity, PayOrderInfoBean mPayInfo, DeepCreateResponse mDeepCreate, ActionCallBack mActionCallBack);

    public abstract void csdkAppOnCreate(Application application);

    public abstract void csdkExitFinish(Activity context);

    public abstract void csdkLogin(Activity activity, ActionCallBack mActionCallBack);

    public abstract void csdkSwitchAccount(Activity activity, ActionCallBack mActionCallBack);

    public abstract void csdkLogout(Activity activity, ActionCallBack actionCallBack);

    public abstract void csdkUpRoleMsg(Activity activity, RoleInfoBean params, ActionCallBack actionCallBack);

    public abstract void csdkExit(Activity activity, ActionCallBack mActionCallBack);

    public abstract void csdkOnBackPressed(Activity activity);

    /**
     * Receives the same arrays as Activity.onRequestPermissionsResult; the example passes request
     * code 1 with one granted camera permission.
     */
    public abstract void csdkOnRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void csdkCloseFloatView(Activity activity);

    public abstract void csdkShowFloatView(Activity activity);

    /**
     * Receives the result code of a WeChat payment as an int, forwarded by the host.
     */
    public abstract void payResultFromWechat(int payResultCode);

    public abstract void csdkOnAppAttachBaseContext(Application application, Context base);

    public abstract void csdkOnAppConfigurationChanged(Application application, Configuration newConfig);

    public abstract void csdkOnStart(Activity activity);

    public abstract void csdkOnResume(Activity activity);

    public abstract void csdkOnPause(Activity activity);

    public abstract void csdkOnStop(Activity activity);

    public abstract void csdkOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void csdkOnRestart(Activity activity);

    public abstract void csdkOnDestroy(Activity activity);

    public abstract void csdkOnConfigurationChanged(Activity activity, Configuration newConfig);

    public abstract void csdkOnNewIntent(Activity activity, Intent intent);

    public abstract void wechatShareResult(int resultInt);

    public abstract void authWechatRestlt(String platForm, String resultString, int resultCode);

    public abstract void loginWechatRestlt(String platForm, String resultString, int resultCode);

    /**
     * The plug-in supplies the WeChat app id and key.
     */
    public abstract String getWXAppId();

    public abstract String getWXAppKey();

    /**
     * Gives the plug-in the host's channel parameters; the plug-in returns them with its own added.
     */
    public abstract JSONObject setChannelParams(JSONObject oldJson);
}
