// Stand-in for the Wancms channel SDK (com.wancms.sdk), which can't be had here; written from its callers.
package com.wancms.sdk.wxapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talroren.clsg.yidezhonglian.wxapi.WXEntryActivity;

/** On the main thread: hands the token reply ("token") to the entry activity's user-info step. */
public class TokenHandler extends Handler {
    private final WXEntryActivity activity;

    public TokenHandler(WXEntryActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.startUserInfoFlow(msg.getData().getString("token"));
    }
}
