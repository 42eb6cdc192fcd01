package prj.iyinghun.platform.sdk.test;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import com.jaltano.nativecrashcatching.network.OkHttpClientInstance;

import java.util.HashMap;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelAPI;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;

/**
 * The test channel of the mother package, used when no channel plug-in (manager.Instantializer) is
 * packed in. Its init always succeeds; its login signs in with a test account that it registers on
 * first use (TEST_REG), keeps on the device and logs in with (TEST_LOGIN); logout answers 21; it has
 * no exit dialog of its own (28, so the platform shows one); user info and real name are left to
 * the platform.
 */
public class TestInstantializer extends ChannelAPI {

    private static final String ACCOUNT_PREFS = "yh_test_account";

    public static ChannelAPI instantialize() {
        TestInstantializer channel = new TestInstantializer();
        iAppStatus = channel;
        iUpdate = channel;
        iYH_Update = channel;
        return channel;
    }

    @Override
    public void init(Activity activity, int orientation, boolean isDebug, String gameVersion, ICallback callback) {
        callback.onFinished(64, MyCommon.jsonMsg("初始化成功"));
    }

    @Override
    public void login(Activity activity, final ICallback callback) {
        final SharedPreferences prefs = activity.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
        String username = prefs.getString("username", "");
        if (!username.isEmpty()) {
            signIn(username, prefs.getString("password", ""), callback);
            return;
        }
        final String newName = "t" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        final String newPassword = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        Log.i("test channel registers the test account " + newName);
        post(COMMON_URL.URL.TEST_REG, newName, newPassword, callback, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                prefs.edit().putString("username", newName).putString("password", newPassword).apply();
                signIn(newName, newPassword, callback);
            }
        });
    }

    private static void signIn(String username, String password, final ICallback callback) {
        post(COMMON_URL.URL.TEST_LOGIN, username, password, callback, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                JSONObject result = new JSONObject();
                try {
                    result.put("uid", data.optString("uid", ""));
                    result.put("token", data.optString("token", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onFinished(0, result);
            }
        });
    }

    /** Posts the account; onData gets the reply's data, a failure goes to the game as login code 1. */
    private static void post(String url, String username, String password, final ICallback game, final ICallback onData) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("username", username);
        params.put("password", password);
        OkHttpClientInstance.getInstance().post(url, params, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, String body) {
                try {
                    JSONObject reply = new JSONObject(body);
                    if (reply.optInt("ret", -1) == 0) {
                        onData.onFinished(0, reply.getJSONObject("content").getJSONObject("data"));
                        return;
                    }
                    game.onFinished(1, MyCommon.jsonMsg(reply.optString("msg", "登录失败")));
                } catch (Exception e) {
                    game.onFinished(1, MyCommon.jsonMsg("登录失败"));
                }
            }

            @Override
            public void onFailure(int code, Call call, String message) {
                Log.e("test account request failed : " + code + " " + message);
                game.onFinished(1, MyCommon.jsonMsg("网络异常, 登录失败"));
            }
        });
    }

    @Override
    public void logout(Activity activity, ICallback callback) {
        callback.onFinished(21, MyCommon.jsonMsg("注销成功"));
    }

    @Override
    public void exit(Activity activity, ICallback callback) {
        callback.onFinished(28, MyCommon.jsonMsg("渠道无退出框"));
    }

    /**
     * Channel pay: the order comes with the platform's yh_order_id, sign, yh_notify_url and rate.
     * The test channel has no billing of its own, so the order stays unpaid.
     */
    @Override
    public void buy(Activity activity, HashMap<String, Object> orderInfo, ICallback callback) {
        callback.onFinished(33, MyCommon.jsonData("未支付", String.valueOf(orderInfo.get("yh_order_id")), 33, "TestInstantializer,buy()"));
    }
}
