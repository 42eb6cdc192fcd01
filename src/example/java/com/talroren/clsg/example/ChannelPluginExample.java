/*
 * Drives a YiDeZL_SDK plug-in through a game session in a fixed order: init, two logins, role
 * upload, pay, resume and a float-view tap, switch, logout, exit, a permission result, exit-finish
 * and restart. After key calls it reads the WancmsSDKManager, through its static methods and the
 * plug-in's sdkmanager field, and prints what it holds.
 */
package com.talroren.clsg.example;

import android.app.Activity;

import com.lanritra.basicprj.bean.CsdkLoginBean;
import com.lanritra.basicprj.bean.PayOrderInfoBean;
import com.lanritra.basicprj.bean.RoleInfoBean;
import com.lanritra.basicprj.bean.response.DeepCreateResponse;
import com.lanritra.basicprj.callback.ActionCallBack;
import com.lanritra.basicprj.callback.CallBackAll;
import com.lanritra.yidezl.YiDeZL_SDK;
import com.wancms.sdk.WancmsSDKManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the host framework: creates the channel plug-in, hands it an activity, callbacks that
 * print what they get and the beans, and makes the calls a game session makes. The lines marked
 * "channel" show what the Wancms stand-in was given.
 * Run: mvn -q -Pexample test -Dtest=ChannelPluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPluginExample {

    @Test
    public void run() {
        // setup() runs the activity through create, start and resume, so the plug-in gets an
        // activity in the resumed state.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YiDeZL_SDK plugin = new YiDeZL_SDK();
        // Each method only prints its arguments; the instance is handed over once, in csdkInit.
        CallBackAll all = new CallBackAll() {
            public void authSuccess() { print("authSuccess"); }
            public void loginSuccess(CsdkLoginBean b) {
                print("loginSuccess userId=" + b.getUserId() + " openId=" + b.getOpenId()
                        + " token=" + b.getToken() + " logintime=" + b.getLogintime());
            }
            public void loginFaild(int code, String msg) { print("loginFaild " + code + " " + msg); }
            public void logoutSuccess() { print("logoutSuccess"); }
            public void paySuccess(String msg) { print("paySuccess " + msg); }
            public void payFail(int code, String msg) { print("payFail " + code + " " + msg); }
        };
        // One listener serves every action call, so a printed onActionResult line is tied to its
        // call only by the "--" header printed before it.
        ActionCallBack action = (code, msg) -> print("onActionResult " + code + " " + msg);

        print("-- csdkInit");
        plugin.csdkInit(activity, all);
        // Printed before any login and again after player01's login, so the two results can be
        // compared.
        print("setChannelParams -> " + plugin.setChannelParams(new JSONObject()));

        print("-- csdkLogin, no account on the channel");
        // The account is static on WancmsSDKManager, so it is set before each csdkLogin rather
        // than passed to the plug-in.
        WancmsSDKManager.setAccount(null);
        plugin.csdkLogin(activity, action);
        print("-- csdkLogin as player01");
        WancmsSDKManager.setAccount("player01");
        plugin.csdkLogin(activity, action);
        print("setChannelParams -> " + plugin.setChannelParams(new JSONObject()));

        RoleInfoBean role = new RoleInfoBean();
        role.setRole_id("r-77");
        role.setRole_name("Knight");
        role.setRole_level("12");
        role.setServer_id("s1");
        role.setServer_name("Server One");
        print("-- csdkUpRoleMsg");
        plugin.csdkUpRoleMsg(activity, role, action);
        // Read only after csdkUpRoleMsg; getRole and, later, getLastOrder show what the plug-in
        // passed on.
        WancmsSDKManager channel = plugin.sdkmanager;
        print("channel role " + channel.getRole());

        PayOrderInfoBean order = new PayOrderInfoBean();
        order.setAmount("6");
        order.setServerNum("s1");
        order.setProductName("60 gems");
        order.setProductDesc("a pack of 60 gems");
        DeepCreateResponse created = new DeepCreateResponse();
        created.setOrderid("ord-1001");
        print("-- csdkPay");
        plugin.csdkPay(activity, order, created, action);
        print("channel order " + channel.getLastOrder());

        print("-- csdkOnResume, then a tap on the float view");
        plugin.csdkOnResume(activity);
        // The tap comes after csdkOnResume; the float view is read from the channel object, not
        // from the plug-in.
        channel.getFloatView().performClick();

        print("-- csdkSwitchAccount, csdkLogout, csdkExit");
        plugin.csdkSwitchAccount(activity, action);
        plugin.csdkLogout(activity, action);
        plugin.csdkExit(activity, action);

        print("-- csdkOnRequestPermissionsResult (camera granted)");
        // Request code 1; a grant result of 0 is PackageManager.PERMISSION_GRANTED for the one
        // camera permission.
        plugin.csdkOnRequestPermissionsResult(activity, 1, new String[] {"android.permission.CAMERA"}, new int[] {0});
        print("channel granted " + WancmsSDKManager.getGrantedPermissions());
        print("-- csdkExitFinish, csdkOnRestart");
        plugin.csdkExitFinish(activity);
        // isRunning is printed after csdkExitFinish and again after csdkOnRestart, to show the
        // channel state on each side of the restart.
        print("channel running " + channel.isRunning());
        plugin.csdkOnRestart(activity);
        print("channel running " + channel.isRunning());
    }

    private static void print(String line) {
        System.out.println("[channel] " + line);
    }
}
