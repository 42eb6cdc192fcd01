/*
 * Each call returns nothing, so Unity learns every outcome through the matching BnUnityCallBack
 * method; init also takes a callback string, and pay takes its order as text.
 */
package prj.iyinghun.unity.sdk.iapi;

/**
 * Calls that Unity makes on the SDK.
 */
public interface BnUnityAction {

    void init(int orientation, boolean isDebug, String gameVersion, String callback);

    void getSDKConfigInfo();

    void login();

    void loginRsp(String code);

    void getUserInfo();

    void showRealName();

    void logout();

    void pay(String orderInfo);

    void isShowGameSpiritButton();

    void showGameSpirit();

    void isShowSvipButton();

    void showSvipWindow();

    void exit();
}
