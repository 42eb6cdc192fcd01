/*
 * Starts the v3 real-name verification flow and turns its outcome into the two results the
 * caller's listener understands. verifyStart checks that a listener and the user info singleton
 * exist, prepares the shared manager, works out whether the current user is a visitor, registers a
 * result callback and then starts verification. The manager's exitGame result maps to exitGame on
 * the listener, while both close and finish map to finish.
 */
package prj.iyinghun.platform.sdk.realname;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;

/**
 * 实名 v3
 */
public class VerifyNameV3Helper {

    private String is_verify_v3;
    private VerifyNameHelper.OnVerifyNameHelperListener onVerifyNameHelperListener;

    public VerifyNameV3Helper() {}

    public VerifyNameV3Helper(String is_verify_v3) {
        this.is_verify_v3 = is_verify_v3;
    }

    private void showLog(String msg) {
        Log.d("[VerifyNameV3Helper] " + msg);
    }

    public void setOnVerifyNameHelperListener(VerifyNameHelper.OnVerifyNameHelperListener verifyNameHelperListener) {
        this.onVerifyNameHelperListener = verifyNameHelperListener;
    }

    public void verifyStart() {
        showLog("verifyStart");
        // With no listener, no result could be delivered, so the flow stops without any callback.
        // setOnVerifyNameHelperListener must be called before verifyStart.
        if (onVerifyNameHelperListener == null) {
            showLog("verify fail , callback is null");
            return;
        }
        if (UserInfo.getInstance() == null) {
            showLog("verify fail , info data is null");
            vnFinish();
            return;
        }
        VerifyNameV3Manager.getInstance().setData();
        // A visitor only when the v3 info block exists and its is_visitor value is exactly "1". A
        // missing block or any other value, null included, counts as a non-visitor.
        boolean isVisitor = UserInfo.getInstance().getInfoVerify_v3() != null && "1".equals(UserInfo.getInstance().getInfoVerify_v3().getIs_visitor());
        showLog("start verify name, the visitor is " + isVisitor);

        // Registered before startVerifyName, so the manager already holds this callback when
        // verification begins.
        VerifyNameV3Manager.getInstance().setOnVerifiNameCallBack(new VerifyNameV3Manager.OnVerifiNameCallBack() {
            @Override
            public void exitGame(String tag) {
                showLog("verify name result exitGame "  + tag);
                vnExitGame();
            }

            @Override
            public void close(String tag) {
                showLog("verify name result close " + tag);
                vnFinish();
            }

            @Override
            public void finish(String tag) {
                showLog("verify name result finish " + tag);
                vnFinish();
            }
        });

        VerifyNameV3Manager.getInstance().startVerifyName(is_verify_v3, isVisitor);
    }

    private void vnFinish() {
        if (onVerifyNameHelperListener != null) {
            onVerifyNameHelperListener.finish();
        }
    }

    private void vnExitGame() {
        if (onVerifyNameHelperListener != null) {
            onVerifyNameHelperListener.exitGame();
        }
    }
}
