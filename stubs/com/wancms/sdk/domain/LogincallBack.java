// Stand-in for the Wancms channel SDK (com.wancms.sdk), which can't be had here; written from its callers.
package com.wancms.sdk.domain;

/** A signed-in account: user name, the sign of this login, and its time in seconds. */
public class LogincallBack {
    public String username;
    public String sign;
    public long logintime;
}
