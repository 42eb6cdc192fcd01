// Stand-in for the Wancms channel SDK (com.wancms.sdk), which can't be had here; written from its callers.
package com.wancms.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.wancms.sdk.domain.LoginErrorMsg;
import com.wancms.sdk.domain.LogincallBack;
import com.wancms.sdk.domain.LogoutErrorMsg;
import com.wancms.sdk.domain.LogoutcallBack;
import com.wancms.sdk.domain.OnInstanceLinstener;
import com.wancms.sdk.domain.OnLoginListener;
import com.wancms.sdk.domain.OnLogoutListener;
import com.wancms.sdk.domain.OnPaymentListener;
import com.wancms.sdk.domain.PaymentErrorMsg;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The channel's sign-in and billing. Sign-in succeeds only for the account a caller set with
 * {@link #setAccount}; payment is never made here, so every order is answered unpaid. The float
 * view is a button on the activity that logs the signed-in account out.
 */
public class WancmsSDKManager {
    private static WancmsSDKManager instance;
    /** The account the user signs in with; null: no account, so sign-in fails. */
    private static String account;
    private static final List<String> grantedPermissions = new ArrayList<>();

    private Activity activity;
    private boolean running;
    private String signedIn;
    private Map<String, String> role;
    private Map<String, String> lastOrder;
    private Button floatView;

    public static synchronized WancmsSDKManager getInstance(Activity activity, OnInstanceLinstener listener) {
        if (instance == null) {
            instance = new WancmsSDKManager();
        }
        instance.activity = activity;
        instance.running = true;
        listener.InstanceSuccess();
        return instance;
    }

    /** Sets the account the next sign-in uses; null leaves none. */
    public static void setAccount(String username) {
        account = username;
    }

    public void showLogin(Activity activity, boolean autoLogin, OnLoginListener listener) {
        if (account == null || account.isEmpty()) {
            listener.loginError(new LoginErrorMsg("no account to sign in with"));
            return;
        }
        LogincallBack login = new LogincallBack();
        login.username = account;
        login.logintime = System.currentTimeMillis() / 1000;
        login.sign = md5(login.username + "&" + login.logintime);
        signedIn = login.username;
        listener.loginSuccess(login);
    }

    public void setRoleDate(Activity activity, String roleId, String roleName, String roleLevel,
                            String serverId, String serverName, JSONObject extra) {
        Map<String, String> newRole = new LinkedHashMap<>();
        newRole.put("roleid", roleId);
        newRole.put("rolename", roleName);
        newRole.put("rolelevel", roleLevel);
        newRole.put("serverid", serverId);
        newRole.put("servername", serverName);
        newRole.put("extra", extra == null ? null : extra.toString());
        role = newRole;
    }

    /** Keeps the order and answers it unpaid. */
    public void showPay(Activity activity, String roleId, String money, String serverId, String productName,
                        String productDesc, String orderId, OnPaymentListener listener) {
        Map<String, String> order = new LinkedHashMap<>();
        order.put("roleid", roleId);
        order.put("money", money);
        order.put("serverid", serverId);
        order.put("productname", productName);
        order.put("productdesc", productDesc);
        order.put("orderid", orderId);
        lastOrder = order;
        listener.paymentError(new PaymentErrorMsg("order " + orderId + " unpaid"));
    }

    /** Shows the float view on the activity (once) and makes its tap log out through listener. */
    public void showFloatView(final OnLogoutListener listener) {
        if (floatView == null || floatView.getContext() != activity) {
            floatView = new Button(activity);
            floatView.setText("注销");
        }
        if (floatView.getParent() == null) {
            activity.addContentView(floatView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signedIn == null) {
                    listener.logoutError(new LogoutErrorMsg("no account signed in"));
                    return;
                }
                signedIn = null;
                listener.logoutSuccess(new LogoutcallBack());
            }
        });
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            grantedPermissions.remove(permissions[i]);
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permissions[i]);
            }
        }
    }

    /** Stops the service: the float view goes and the account is signed out. */
    public void recycle() {
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        signedIn = null;
        running = false;
    }

    public void ReStartServer() {
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

    /** The float view, or null before the first showFloatView. */
    public View getFloatView() {
        return floatView;
    }

    public Map<String, String> getRole() {
        return role;
    }

    public Map<String, String> getLastOrder() {
        return lastOrder;
    }

    public static List<String> getGrantedPermissions() {
        return grantedPermissions;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
