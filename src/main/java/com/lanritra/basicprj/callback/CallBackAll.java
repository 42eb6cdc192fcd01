package com.lanritra.basicprj.callback;

import com.lanritra.basicprj.bean.CsdkLoginBean;

/**
 * The host's listener for the results a channel plug-in reports (init, login, logout, pay).
 */
public interface CallBackAll {

    void authSuccess();

    void loginSuccess(CsdkLoginBean loginBean);

    void loginFaild(int code, String msg);

    void logoutSuccess();

    void paySuccess(String msg);

    void payFail(int code, String msg);
}
