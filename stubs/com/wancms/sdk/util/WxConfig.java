// Stand-in for the Wancms channel SDK (com.wancms.sdk), which can't be had here; written from its callers.
package com.wancms.sdk.util;

/**
 * WeChat sign-in settings, set by the app. The token URL template holds APPID, SECRET and CODE,
 * the user-info template ACCESS_TOKEN and OPENID; each is replaced by the URL-encoded value.
 */
public class WxConfig {
    public static String appId = "";
    public static String appSecret = "";
    public static String tokenUrlTemplate;
    public static String userInfoUrlTemplate;
}
