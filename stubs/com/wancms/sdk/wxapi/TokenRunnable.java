// Stand-in for the Wancms channel SDK (com.wancms.sdk), which can't be had here; written from its callers.
package com.wancms.sdk.wxapi;

import com.talroren.clsg.yidezhonglian.wxapi.WXEntryActivity;

/** Fetches the WeChat access token for the entry activity (run on its token thread). */
public class TokenRunnable implements Runnable {
    private final WXEntryActivity activity;

    public TokenRunnable(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestAccessToken();
    }
}
