package prj.iyinghun.platform.sdk.buy.product;

import android.app.Activity;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Pays one order with one pay method and tells the page the outcome (32 paid, 33 failed,
 * 34 cancelled, 36 network error, 37 outcome unknown).
 */
public interface ProductPayer {

    void pay(Activity activity, HashMap<String, Object> payParams, ICallback callback);

    /** The user is back on the page: ask how the payment ended. */
    void onResume();
}
