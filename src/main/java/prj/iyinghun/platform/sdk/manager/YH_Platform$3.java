package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Shows the platform's exit dialog on the game's activity; confirming answers 27, cancelling only
 * closes the dialog.
 */
public class YH_Platform$3 implements Runnable, DialogInterface.OnClickListener {

    private final YH_Platform platform;
    private final Activity activity;
    private final ICallback callback;

    public YH_Platform$3(YH_Platform platform, Activity activity, ICallback callback) {
        this.platform = platform;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("确定", this)
                .setNegativeButton("取消", null)
                .show();
    }

    /** The confirm button. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onFinished(27, MyCommon.jsonMsg("退出游戏"));
    }
}
