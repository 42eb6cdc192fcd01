/*
 * Gives the game one object whose methods it calls for setup, account, payment, role reporting and
 * activity events. Apart from init and onResume, each method makes one call with its arguments
 * unchanged; the id and button getters go to ChannelManager rather than YH_Common. Lifecycle
 * methods mirror the Activity callbacks of the same names and take the activity they come from.
 */
package prj.iyinghun.platform.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.PermissionManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * The SDK as the game sees it. Each call goes to YH_Common, which checks it and hands it to the
 * platform and the channel; permission requests and results go to PermissionManager.
 */
public class YH_Platform {

    /**
     * Created at class load; getInstance returns this one object every time.
     */
    private static final YH_Platform instance = new YH_Platform();

    public static YH_Platform getInstance() {
        return instance;
    }

    public void onRequestRunPermission(Activity activity, List<String> permissions, ICallback callback) {
        PermissionManager.getInstance().onRequestRunPermission(activity, permissions, callback);
    }

    /**
     * Takes the arguments Activity.onRequestPermissionsResult receives, so the game forwards that
     * callback here.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void init(Activity activity, int orientation, boolean isDebug, String gameVersion, ICallback callback) {
        // Runs before YH_Common.init so that ChannelManager already holds the version when init
        // runs.
        ChannelManager.getInstance().setGameVersion(gameVersion);
        YH_Common.getInstance().init(activity, orientation, isDebug, gameVersion, callback);
    }

    /**
     * The three ids come straight from ChannelManager, without going through YH_Common.
     */
    public String getGameID() {
        return ChannelManager.getInstance().getGameID();
    }

    public String getChannelID() {
        return ChannelManager.getInstance().getChannelID();
    }

    public String getAppID() {
        return ChannelManager.getInstance().getAppID();
    }

    public void login(Activity activity, ICallback callback) {
        YH_Common.getInstance().login(activity, callback);
    }

    /**
     * Passes the login reply, as raw JSON text, on to YH_Common unread.
     */
    public void onLoginRsp(String loginRspJson, ICallback callback) {
        YH_Common.getInstance().onLoginRsp(loginRspJson, callback);
    }

    public void getUserInfo(Activity activity, ICallback callback) {
        YH_Common.getInstance().getUserInfo(activity, callback);
    }

    public void showRealName(Activity activity, ICallback callback) {
        YH_Common.getInstance().showRealName(activity, callback);
    }

    public void logout(Activity activity, ICallback callback) {
        YH_Common.getInstance().logout(activity, callback);
    }

    /**
     * The order map goes on as given; this class adds no keys and checks none.
     */
    public void buy(Activity activity, HashMap<String, Object> orderInfo, ICallback callback) {
        YH_Common.getInstance().buy(activity, orderInfo, callback);
    }

    /**
     * The flag comes from ChannelManager, while the window it pairs with, showGameSpirit, is
     * opened through YH_Common.
     */
    public boolean isShowGameSpiritButton() {
        return ChannelManager.getInstance().isShowGameSpiritButton();
    }

    public void showGameSpirit(Activity activity) {
        YH_Common.getInstance().showGameSpirit(activity);
    }

    /**
     * Likewise read from ChannelManager; showSvipWindow below opens the window through YH_Common.
     */
    public boolean isShowSvipButton() {
        return ChannelManager.getInstance().isShowSvipButton();
    }

    public void showSvipWindow(Activity activity) {
        YH_Common.getInstance().showSvipWindow(activity);
    }

    public void exit(Activity activity, ICallback callback) {
        YH_Common.getInstance().exit(activity, callback);
    }

    /**
     * Role maps here and in the next reporting methods pass through unchanged, so key names are
     * settled between the game and YH_Common.
     */
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
        YH_Common.getInstance().onUploadCreateRole(activity, roleInfo);
    }

    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        YH_Common.getInstance().onLoginRoleInfo(activity, roleInfo);
    }

    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        YH_Common.getInstance().onUpdateRoleInfo(activity, roleInfo);
    }

    /**
     * taskName travels beside the role map rather than inside it.
     */
    public void onReportTaskEvent(Activity activity, String taskName, HashMap<String, Object> roleInfo) {
        YH_Common.getInstance().onReportTaskEvent(activity, taskName, roleInfo);
    }

    /**
     * Role and item facts go as two separate maps.
     */
    public void onBuyItem(Activity activity, HashMap<String, Object> roleInfo, HashMap<String, Object> itemInfo) {
        YH_Common.getInstance().onBuyItem(activity, roleInfo, itemInfo);
    }

    public void onCreate(Activity activity) {
        YH_Common.getInstance().onCreate(activity);
    }

    public void onStart(Activity activity) {
        YH_Common.getInstance().onStart(activity);
    }

    public void onRestart(Activity activity) {
        YH_Common.getInstance().onRestart(activity);
    }

    public void onResume(Activity activity) {
        // PermissionManager sees the resume before YH_Common does; the other lifecycle methods
        // skip PermissionManager.
        PermissionManager.getInstance().onResume(activity);
        YH_Common.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        YH_Common.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        YH_Common.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        YH_Common.getInstance().onDestroy(activity);
    }

    /**
     * Both the activity and the intent it was relaunched with are handed on.
     */
    public void onNewIntent(Activity activity, Intent intent) {
        YH_Common.getInstance().onNewIntent(activity, intent);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        YH_Common.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    /**
     * Takes the arguments of Activity.onActivityResult, passed on together with the activity.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        YH_Common.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
