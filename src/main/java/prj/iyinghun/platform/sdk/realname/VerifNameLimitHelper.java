package prj.iyinghun.platform.sdk.realname;

import android.app.Activity;

import java.util.HashMap;

/**
 * Asks the server whether the account may pay this order (the minors' spending limit).
 */
public class VerifNameLimitHelper {

    private final Activity activity;
    private final HashMap<String, Object> orderInfo;
    private OnVerifNameHelperListener listener;

    public interface OnVerifNameHelperListener {
        /** state 1: the order may be paid; else msg says why not. */
        void onLimitResultListener(int state, String msg);
    }

    public VerifNameLimitHelper(Activity activity, HashMap<String, Object> orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    public void setOnVerifNameHelperListener(OnVerifNameHelperListener listener) {
        this.listener = listener;
    }

    public void getLimitResult(int payType) {
        // TODO(pay): post the order to PRE_REQUEST with new RechargeCallback(this, payType)
    }

    void getSuccessResult() {
        listener.onLimitResultListener(1, "");
    }

    void getErrorResult(String msg) {
        listener.onLimitResultListener(0, msg);
    }
}
