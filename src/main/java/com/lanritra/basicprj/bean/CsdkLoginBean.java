/*
 * Holds four strings that stay null until set; nothing checks or converts them, so their content
 * is whatever the plug-in puts in.
 */
package com.lanritra.basicprj.bean;

/**
 * A channel login as the plug-in reports it to the host.
 */
public class CsdkLoginBean {
    private String userId;
    private String token;
    private String openId;
    /**
     * A String, not a number or date type, so its format is set by whoever fills it.
     */
    private String logintime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getLogintime() {
        return logintime;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }
}
