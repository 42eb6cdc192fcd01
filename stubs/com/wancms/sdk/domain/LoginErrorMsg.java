// Stand-in for the Wancms channel SDK (com.wancms.sdk), which can't be had here; written from its callers.
package com.wancms.sdk.domain;

public class LoginErrorMsg {
    public String msg;

    public LoginErrorMsg(String msg) {
        this.msg = msg;
    }
}
