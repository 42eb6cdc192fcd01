package prj.iyinghun.platform.sdk.statistics.manager;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.advert.AdvertSDK;
import prj.iyinghun.platform.sdk.advert.GdtLogSDK;
import prj.iyinghun.platform.sdk.advert.entity.AdvertEntity;
import prj.iyinghun.platform.sdk.youyi.statistics.YouYiSDK;

/**
 * Hands the game's events to the third-party statistics SDKs: YouYi, and GDT directly or through
 * AdvertSDK. GdtLogSDK reports only after YH_Common started it (GDT on in SdkInfo), and YouYi only
 * with both ids in its config.
 */
public class StatisticsManager {

    private static final StatisticsManager instance = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return instance;
    }

    /** At application start, before the channel is loaded: only the configs are read. */
    public void initSdk(Context context) {
        YouYiSDK.getInstance().init(context);
        AdvertSDK.getInstance().init(context);
    }

    /** The platform init succeeded: the apk version and the device's ids are known. */
    public void onInitSuccess(Activity activity) {
        YouYiSDK.getInstance().activation();
    }

    /** The channel signed the user in. */
    public void onLoginSuccess(Activity activity) {
        GdtLogSDK.getInstance().login();
        AdvertSDK.getInstance().loginFinish(activity);
    }

    /** The game's server accepted the login (the uid is known); entity null: a first sign-up. */
    public void onUserLogin(Activity activity, AdvertEntity entity) {
        AdvertSDK.getInstance().signUp(entity);
        YouYiSDK.getInstance().signUp(activity);
        YouYiSDK.getInstance().login();
    }

    /** A pay result; payParams holds the order (amount in fen). */
    public void onPay(Activity activity, AdvertEntity entity, HashMap<String, Object> payParams) {
        YouYiSDK.getInstance().buy(entity, payParams);
        GdtLogSDK.getInstance().buy(entity.buy.isSuccess, entity.buy.amount);
        AdvertSDK.getInstance().buy(entity);
    }

    public void onCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
        YouYiSDK.getInstance().createRole(roleInfo);
        GdtLogSDK.getInstance().createRole(roleInfo);
    }

    /** The role entered a game server. */
    public void onRoleLogin(HashMap<String, Object> roleInfo) {
        YouYiSDK.getInstance().enterServer(roleInfo);
    }

    public void onRoleUpdate(Activity activity, HashMap<String, Object> roleInfo) {
        YouYiSDK.getInstance().roleUpdate(roleInfo);
        GdtLogSDK.getInstance().roleUpdate(roleInfo);
    }
}
