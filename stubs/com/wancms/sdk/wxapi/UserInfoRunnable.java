// Stand-in for the Wancms channel SDK (com.wancms.sdk), which can't be had here; written from its callers.
package com.wancms.sdk.wxapi;

import com.talroren.clsg.yidezhonglian.wxapi.WXEntryActivity;

/** Fetches the WeChat user info for the entry activity (run on its user thread). */
public class UserInfoRunnable implements Runnable {
    private final WXEntryActivity activity;

    public UserInfoRunnable(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestUserInfo();
    }
}
