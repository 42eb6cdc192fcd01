/*
 * Results reach Unity mostly as an int code with a JSONObject of data; the config query instead
 * answers with three id strings, and the two button queries answer with a boolean showing state.
 */
package prj.iyinghun.unity.sdk.iapi;

import org.json.JSONObject;

/**
 * Results that go back to Unity.
 */
public interface BnUnityCallBack {

    void initCallBack(int code, JSONObject data);

    void getSDKConfigInfoCallBack(String gameId, String channelId, String appId);

    void loginCallBack(int code, JSONObject data);

    void loginRspCallBack(int code, JSONObject data);

    void getUserInfoCallBack(int code, JSONObject data);

    void showRealNameCallBack(int code, JSONObject data);

    void logoutCallBack(int code, JSONObject data);

    void payCallBack(int code, JSONObject data);

    /**
     * These two answer isShowGameSpiritButton and isShowSvipButton; showGameSpirit and
     * showSvipWindow have no callback here.
     */
    void isShowGameSpiritButtonCallBack(boolean state);

    void isShowSvipButtonCallBack(boolean state);

    void exitCallBack(int code, JSONObject data);
}
