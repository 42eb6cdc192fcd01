// Stand-in for the Wancms channel SDK (com.wancms.sdk), which can't be had here; written from its callers.
package com.wancms.sdk.wxapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wancms.sdk.util.BaseApplication;

import com.talroren.clsg.yidezhonglian.wxapi.WXEntryActivity;

/** On the main thread: keeps the user-info reply ("user") as the sign-in result and closes the activity. */
public class UserInfoHandler extends Handler {
    private final WXEntryActivity activity;

    public UserInfoHandler(WXEntryActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        BaseApplication.wxUserInfo = msg.getData().getString("user");
        BaseApplication.resultCode = 200;
        activity.finish();
    }
}
