package prj.iyinghun.platform.sdk.statistics.manager;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.advert.entity.AdvertEntity;

/**
 * Hands the game's events to the third-party statistics SDKs (YouYi, GDT through AdvertSDK).
 */
public class StatisticsManager {

    private static final StatisticsManager instance = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return instance;
    }

    public void initSdk(Context context) {
        // TODO(reporting)
    }

    public void onLoginSuccess(Activity activity) {
        // TODO(reporting)
    }

    public void onUserLogin(Activity activity, AdvertEntity entity) {
        // TODO(reporting)
    }

    public void onPay(Activity activity, AdvertEntity entity, HashMap<String, Object> payParams) {
        // TODO(reporting)
    }

    public void onCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
        // TODO(reporting)
    }

    public void onRoleLogin(HashMap<String, Object> roleInfo) {
        // TODO(reporting)
    }

    public void onRoleUpdate(Activity activity, HashMap<String, Object> roleInfo) {
        // TODO(reporting)
    }
}
