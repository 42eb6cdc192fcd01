// Stand-in for the Wancms channel SDK (com.wancms.sdk), which can't be had here; written from its callers.
package com.wancms.sdk.util;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * What the WeChat entry activities leave for the SDK: the last WeChat response, the result of a
 * WeChat sign-in (200 with the user info, 401 when refused) and the pay type the SDK started.
 */
public class BaseApplication {
    public static BaseResp wxResp;
    public static int resultCode;
    public static String payType;
    /** The user-info reply of the last WeChat sign-in. */
    public static String wxUserInfo;
}
