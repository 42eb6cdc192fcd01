package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Shows the platform's exit dialog on the game's activity; confirming answers 27.
 */
public class YH_Platform$3 implements Runnable {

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
        // TODO(core)
    }
}
