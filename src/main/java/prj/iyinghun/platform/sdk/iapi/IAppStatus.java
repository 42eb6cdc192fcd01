/*
 * Declares the contract between the game-facing SDK entry and each channel: initialisation, login,
 * payment, account and real-name calls, with results delivered asynchronously through ICallback,
 * plus forwarding of every Activity lifecycle event. Nested interfaces split out role and item
 * reporting, platform-only events, and run-time permission handling, while InitConfig carries the
 * settings of one init form.
 */
package prj.iyinghun.platform.sdk.iapi;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

/**
 * What the game asks of the SDK, and what the SDK asks of a channel.
 */
public interface IAppStatus {

    /**
     * The orientation, debug and version form of init; the other overload takes its settings
     * bundled in InitConfig.
     */
    void init(Activity activity, int orientation, boolean isDebug, String gameVersion, ICallback callback);

    void init(Activity activity, InitConfig initConfig, ICallback callback);

    void login(Activity activity, ICallback callback);

    /**
     * Passes the game server's login answer back as JSON text; the second overload adds extra
     * key-value data.
     */
    void onLoginRsp(String loginRspJson, ICallback callback);

    void onLoginRsp(String loginRspJson, HashMap<String, Object> extra, ICallback callback);

    void showRealName(Activity activity, ICallback callback);

    void getUserInfo(Activity activity, ICallback callback);

    void updateUserInfo(Activity activity, HashMap<String, Object> info);

    void setOnRnListener(Activity activity, ICallback callback);

    void logout(Activity activity, ICallback callback);

    void buy(Activity activity, HashMap<String, Object> orderInfo, ICallback callback);

    void showGameSpirit(Activity activity);

    void showSvipWindow(Activity activity);

    void exit(Activity activity, ICallback callback);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    /**
     * Relays Activity.onActivityResult so that results of activities the SDK started reach it.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /** Role and item events the game reports. */
    interface Update {
        void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo);

        void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo);

        void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo);

        void onReportTaskEvent(Activity activity, String taskName, HashMap<String, Object> roleInfo);

        void onBuyItem(Activity activity, HashMap<String, Object> roleInfo, HashMap<String, Object> itemInfo);
    }

    /** Events only the platform reports. */
    interface YH_Update {
        void onUploadGameStart(Activity activity, HashMap<String, Object> info);

        void onUploadLoginRsp(Activity activity, HashMap<String, Object> info);

        void onPayFail(Activity activity, HashMap<String, Object> info);
    }

    /** Run-time permissions asked before init. */
    interface Permission {
        void onRequestRunPermission(Activity activity, List<String> permissions, ICallback callback);

        /**
         * Relays the activity's permission results, which are matched to a request by requestCode.
         */
        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    }

    /** Settings of an init that is started with a config. */
    class InitConfig {
        /**
         * Fixed at construction; every other setting below is a constant answer.
         */
        private final int orientation;

        public InitConfig(int orientation) {
            this.orientation = orientation;
        }

        public int getOrientation() {
            return orientation;
        }

        /**
         * Fixed answers: permissions are requested, none are listed (null rather than an empty
         * list, so callers must check), and debug is off; since the class and methods are not
         * final, a subclass can override them.
         */
        public boolean isPermission() {
            return true;
        }

        public List<String> getPermissions() {
            return null;
        }

        public boolean isDebug() {
            return false;
        }
    }
}
