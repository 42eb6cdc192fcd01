/*
 * Drives YiDeZL_SDK through its csdk methods as a host would, recording every CallBackAll and
 * ActionCallBack result as a string in got. It checks those results and the state kept in the
 * WancmsSDKManager reached through sdk.sdkmanager. Each test starts with a fresh activity, no
 * Wancms account and a newly initialized SDK, so got always begins with authSuccess. The static
 * WancmsSDKManager.setAccount controls whether login can succeed.
 */
package com.lanritra.yidezl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lanritra.basicprj.bean.CsdkLoginBean;
import com.lanritra.basicprj.bean.PayOrderInfoBean;
import com.lanritra.basicprj.bean.RoleInfoBean;
import com.lanritra.basicprj.bean.response.DeepCreateResponse;
import com.lanritra.basicprj.callback.ActionCallBack;
import com.lanritra.basicprj.callback.CallBackAll;
import com.wancms.sdk.WancmsSDKManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The channel plug-in as the host drives it, against the Wancms stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YiDeZLSdkTest {
    /**
     * Results in call order; last() reads the newest entry, so a wrong count of later results is
     * not caught there.
     */
    private final List<String> got = new ArrayList<>();
    /**
     * Holds the bean from the latest loginSuccess so its fields can be checked.
     */
    private CsdkLoginBean login;
    private final CallBackAll all = new CallBackAll() {
        public void authSuccess() { got.add("authSuccess"); }
        public void loginSuccess(CsdkLoginBean b) { login = b; got.add("loginSuccess"); }
        public void loginFaild(int code, String msg) { got.add("loginFaild " + code); }
        public void logoutSuccess() { got.add("logoutSuccess"); }
        public void paySuccess(String msg) { got.add("paySuccess"); }
        public void payFail(int code, String msg) { got.add("payFail " + code); }
    };
    private final ActionCallBack action = (code, msg) -> got.add("action " + code + " " + msg);
    private Activity activity;
    private YiDeZL_SDK sdk;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The account is static, so it is cleared before each test to keep one test's login out of
        // the next.
        WancmsSDKManager.setAccount(null);
        sdk = new YiDeZL_SDK();
        sdk.csdkInit(activity, all);
    }

    private String last() {
        return got.get(got.size() - 1);
    }

    /**
     * Init reports authSuccess and puts gameid 10001 with logintime 0 into the channel params.
     * Login without an account fails with code 2. With one it succeeds, using the account as both
     * user and open id with a token that differs from it. Its logintime is above 0, and
     * setChannelParams then reports it and the bean holds it as text.
     */
    @Test
    public void initSendsTheGameIdAndLoginNeedsAnAccount() throws Exception {
        assertEquals(Arrays.asList("authSuccess"), got);
        JSONObject params = sdk.setChannelParams(new JSONObject());
        assertEquals("10001", params.getString("gameid"));
        assertEquals(0, params.getLong("logintime"));

        sdk.csdkLogin(activity, action);
        assertEquals("loginFaild 2", last());

        WancmsSDKManager.setAccount("player01");
        sdk.csdkLogin(activity, action);
        assertEquals("loginSuccess", last());
        assertEquals("player01", login.getUserId());
        assertEquals("player01", login.getOpenId());
        assertFalse(login.getToken().isEmpty());
        assertNotEquals("player01", login.getToken());
        long loginTime = sdk.setChannelParams(new JSONObject()).getLong("logintime");
        assertTrue(loginTime > 0);
        assertEquals(String.valueOf(loginTime), login.getLogintime());
    }

    /**
     * Uploading a role keeps its id, name, level and server name in the manager. A pay without
     * playerCode takes roleid from that kept role, and a set playerCode p-9 replaces it. The order
     * id and amount become orderid and money, and each pay here ends with payFail 2.
     */
    @Test
    public void payFallsBackToTheUploadedRoleAndIsAnsweredUnpaid() {
        RoleInfoBean role = new RoleInfoBean();
        role.setRole_id("r-77");
        role.setRole_name("Knight");
        role.setRole_level("12");
        role.setServer_id("s1");
        role.setServer_name("Server One");
        sdk.csdkUpRoleMsg(activity, role, action);
        Map<String, String> kept = sdk.sdkmanager.getRole();
        assertEquals("r-77", kept.get("roleid"));
        assertEquals("Knight", kept.get("rolename"));
        assertEquals("12", kept.get("rolelevel"));
        assertEquals("Server One", kept.get("servername"));

        PayOrderInfoBean order = new PayOrderInfoBean();
        order.setAmount("6");
        order.setServerNum("s1");
        DeepCreateResponse created = new DeepCreateResponse();
        created.setOrderid("ord-1");
        sdk.csdkPay(activity, order, created, action);
        assertEquals("payFail 2", last());
        assertEquals("r-77", sdk.sdkmanager.getLastOrder().get("roleid"));
        assertEquals("ord-1", sdk.sdkmanager.getLastOrder().get("orderid"));
        assertEquals("6", sdk.sdkmanager.getLastOrder().get("money"));

        order.setPlayerCode("p-9");
        sdk.csdkPay(activity, order, created, action);
        assertEquals("p-9", sdk.sdkmanager.getLastOrder().get("roleid"));
    }

    /**
     * Switching account and logging out each reach the host as logoutSuccess, and exit answers the
     * action callback with 5 and "exit". After a login and onResume the float view is attached. A
     * click while signed in logs out; the next, after that logout, ends in loginFaild 2. A
     * permission result is passed to the channel, exitFinish stops the manager and detaches the
     * float view, and onRestart runs it again.
     */
    @Test
    public void accountLifecycleAndFloatViewReachTheHostAndTheChannel() {
        sdk.csdkSwitchAccount(activity, action);
        sdk.csdkLogout(activity, action);
        sdk.csdkExit(activity, action);
        assertEquals(Arrays.asList("authSuccess", "logoutSuccess", "logoutSuccess", "action 5 exit"), got);

        WancmsSDKManager.setAccount("player01");
        sdk.csdkLogin(activity, action);
        sdk.csdkOnResume(activity);
        View floatView = sdk.sdkmanager.getFloatView();
        assertTrue(floatView.isAttachedToWindow());
        floatView.performClick();
        assertEquals("logoutSuccess", last());
        floatView.performClick(); // nobody signed in any more
        assertEquals("loginFaild 2", last());

        // Result 0 is PackageManager.PERMISSION_GRANTED, so CAMERA is expected among the granted
        // permissions.
        sdk.csdkOnRequestPermissionsResult(activity, 7, new String[] {"android.permission.CAMERA"}, new int[] {0});
        assertTrue(WancmsSDKManager.getGrantedPermissions().contains("android.permission.CAMERA"));
        sdk.csdkExitFinish(activity);
        assertFalse(sdk.sdkmanager.isRunning());
        assertNull(floatView.getParent());
        sdk.csdkOnRestart(activity);
        assertTrue(sdk.sdkmanager.isRunning());
    }
}
