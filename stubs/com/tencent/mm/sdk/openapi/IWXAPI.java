// Stand-in for the WeChat SDK (legacy package com.tencent.mm.sdk), which can't be had here; written from its callers.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    /**
     * Turns a WeChat intent's extras into the response and hands it to handler.onResp; false when
     * the intent carries no WeChat response.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
