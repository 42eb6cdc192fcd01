package com.lanritra.basicprj.callback;

/**
 * The host's listener for the result of one action (code 5 with "exit": the exit is confirmed).
 */
public interface ActionCallBack {

    void onActionResult(int code, String msg);
}
