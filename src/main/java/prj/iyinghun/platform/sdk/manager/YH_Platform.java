package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * The platform's own side of each call (the "yinghun" platform): YH_Common hands every call here
 * before the channel gets it. It holds no anonymous classes: the top-level YH_Platform$2, $3 and
 * $11 beside it carry its callbacks.
 */
public class YH_Platform {

    private static final YH_Platform instance = new YH_Platform();

    public static YH_Platform getInstance() {
        return instance;
    }

    /** The data onPayFail reports: message, platform order id, result code and where it failed. */
    public static HashMap<String, Object> buildPayFailInfo(String msg, String orderId, String code, String throwableClass) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("msg", msg);
        info.put("yh_order_id", orderId);
        info.put("code", code);
        info.put("class", throwableClass);
        return info;
    }

    public void init(Activity activity, int orientation, boolean isDebug, String gameVersion, ICallback callback) {
        // TODO(core)
    }

    public void login(Activity activity, ICallback callback) {
        // TODO(core)
    }

    public void onLoginRsp(String loginRspJson, ICallback callback) {
        // TODO(core)
    }

    public void showRealName(Activity activity, ICallback callback) {
        // TODO(core)
    }

    public void getUserInfo(Activity activity, ICallback callback) {
        // TODO(core)
    }

    public void updateUserInfo(Activity activity, HashMap<String, Object> info) {
        // TODO(core)
    }

    public void setOnRnListener(Activity activity, ICallback callback) {
        // TODO(core)
    }

    public void logout(Activity activity, ICallback callback) {
        // TODO(core)
    }

    public void buy(Activity activity, HashMap<String, Object> orderInfo, ICallback callback) {
        // TODO(core)
    }

    public void showGameSpirit(Activity activity) {
        // TODO(core)
    }

    public void showSvipWindow(Activity activity) {
        // TODO(core)
    }

    public void exit(Activity activity, ICallback callback) {
        // TODO(core)
    }

    public void onCreate(Activity activity) {
        // TODO(core)
    }

    public void onStart(Activity activity) {
        // TODO(core)
    }

    public void onRestart(Activity activity) {
        // TODO(core)
    }

    public void onPause(Activity activity) {
        // TODO(core)
    }

    public void onResume(Activity activity) {
        // TODO(core)
    }

    public void onStop(Activity activity) {
        // TODO(core)
    }

    public void onDestroy(Activity activity) {
        // TODO(core)
    }

    public void onNewIntent(Activity activity, Intent intent) {
        // TODO(core)
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        // TODO(core)
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // TODO(core)
    }

    public void onUploadGameStart(Activity activity, HashMap<String, Object> info) {
        // TODO(core)
    }

    public void onUploadLoginRsp(Activity activity, HashMap<String, Object> info) {
        // TODO(core)
    }

    public void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
        // TODO(core)
    }

    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        // TODO(core)
    }

    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        // TODO(core)
    }

    public void onReportTaskEvent(Activity activity, String taskName, HashMap<String, Object> roleInfo) {
        // TODO(core)
    }

    public void onBuyItem(Activity activity, HashMap<String, Object> roleInfo, HashMap<String, Object> itemInfo) {
        // TODO(core)
    }

    public void onPayFail(Activity activity, HashMap<String, Object> info) {
        // TODO(core)
    }
}
