package prj.iyinghun.platform.sdk.realname;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;
import prj.iyinghun.platform.sdk.realname.view.RealNameDialog;

/**
 * Shows the real-name prompt and form, and tells every bound callback how it ended: sure once the
 * name and id card are bound (UserInfo then holds the account's new facts), cancel when the user
 * declines. A newer entity replaces the dialog on screen.
 */
public class VerifyNameDialogManager {

    private static final VerifyNameDialogManager instance = new VerifyNameDialogManager();
    private final List<OnVerifyNameCallBack> callBacks = new ArrayList<>();
    private HintDialog hintDialog;
    private RealNameDialog realNameDialog;

    public interface OnVerifyNameCallBack {
        void cancel();

        void sure();
    }

    public static VerifyNameDialogManager getInstance() {
        return instance;
    }

    private void showLog(String msg) {
        Log.d("[VerifyNameDialogManager] " + msg);
    }

    public void bind(OnVerifyNameCallBack callBack) {
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    public void unbind(OnVerifyNameCallBack callBack) {
        callBacks.remove(callBack);
    }

    /** The account logged out: its prompt and form close, and what they were bound to is forgotten. */
    public void reset() {
        callBacks.clear();
        closeAll();
    }

    /** A hint (hintType 1/2) comes first, and its sure button opens the form; else the form shows at once. */
    public void show(VerifyNameHintEntity entity) {
        if (entity == null || !(entity.context instanceof Activity)) {
            showLog("show error, no entity or no activity");
            return;
        }
        closeAll();
        if (entity.hintType != 0) {
            showHint(entity);
        } else {
            showForm(entity);
        }
    }

    private void showHint(final VerifyNameHintEntity entity) {
        final HintDialog dialog = new HintDialog(entity.context);
        hintDialog = dialog;
        dialog.setData("实名认证", entity.contentHint);
        dialog.setOnClick(entity.cancelHint, entity.sureHint);
        dialog.setOnClickListener(new HintDialog.OnClickListener() {
            @Override
            public void clickLeft() {
                dialog.closeDialog();
                cancel();
            }

            @Override
            public void clickRight() {
                dialog.closeDialog();
                showForm(entity);
            }
        });
        dialog.showDialog();
    }

    private void showForm(VerifyNameHintEntity entity) {
        RealNameDialog dialog = new RealNameDialog((Activity) entity.context);
        realNameDialog = dialog;
        dialog.setPrompt(entity.hintType == 0 ? entity.contentHint : "");
        dialog.setCloseText(entity.cancelVn);
        dialog.setOnRealNameListener(new RealNameDialog.OnRealNameListener() {
            @Override
            public void onBound(JSONObject data) {
                sure();
            }

            @Override
            public void onClose() {
                cancel();
            }
        });
        dialog.show();
    }

    private void closeAll() {
        if (hintDialog != null) {
            hintDialog.closeDialog();
        }
        if (realNameDialog != null && realNameDialog.isShowing()) {
            realNameDialog.dismiss();
        }
    }

    /** Callbacks unbind themselves while they are told, so they are told from a copy. */
    private void cancel() {
        showLog("cancel");
        for (OnVerifyNameCallBack callBack : new ArrayList<>(callBacks)) {
            callBack.cancel();
        }
    }

    private void sure() {
        showLog("sure");
        for (OnVerifyNameCallBack callBack : new ArrayList<>(callBacks)) {
            callBack.sure();
        }
    }
}
