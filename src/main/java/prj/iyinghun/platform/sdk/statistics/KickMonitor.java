/*
 * Keeps a signed-in user's session checked from the server with a repeating heartbeat, and logs
 * the user out when the server answers 403. The singleton is set up by init, which stores the
 * Activity, sets running and builds a five-minute countdown. When the countdown finishes it calls
 * sendHeartBeat and then restarts itself through start, so heartbeats repeat until stop cancels
 * the timer. sendHeartBeat sends a GET request with the app id, uid and role data. A 403 on either
 * callback calls kickLogout, which clears running and stops the loop. start and stop do nothing
 * until init has run.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import com.jaltano.nativecrashcatching.network.OkHttpClientInstance;

//踢下线定时器
public final class KickMonitor{
    /**
     * Used only as the context for the message shown in kickLogout; null until init runs.
     */
    private Activity activity;
    /**
     * sendHeartBeat sends nothing while this is false; stop() alone does not clear it, and only
     * kickLogout sets it back to false.
     */
    private boolean running = false;
    /**
     * Stays null until init runs, which is why start and stop check it.
     */
    private CountDownTimer kickTimer;

    private static final KickMonitor instance = new KickMonitor();
    public static KickMonitor getInstance() {return instance;}

    public final void init(Activity act) {
        activity = act;
        running = true;

        // 5 * 60 * 1000 = 300000 ms in total with 1000 ms ticks; onTick is empty, so only onFinish
        // matters.
        kickTimer = new CountDownTimer(5 * 60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {}
            public final void onFinish() {
                    sendHeartBeat();
                    // Restarting from onFinish is what makes the timer periodic; without it only
                    // one heartbeat would be sent.
                    KickMonitor.this.start();
            }
        };
    }

    public void start() {
        Log.d("startKickTime");
        if (kickTimer != null) {
            kickTimer.start();
        }
    }

    public void stop() {
        Log.d("stopKickTime");
        if (kickTimer != null) {
            kickTimer.cancel();
        }
    }
    public void sendHeartBeat (){
        Log.d("YingHun heartBeat Start");
        if (running) {
            // An empty or null uid skips the request but leaves the timer running, so the check is
            // retried on the next cycle.
            if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
                Log.d("YingHun heartBeat Fail , UserID is Null");
            }else{
                HashMap<String, Object> params = new HashMap<>();
                params.put("app_id", ChannelManager.getInstance().getAppID());
                params.put("uid", UserInfo.getInstance().getUid());
                params.put("type", 2);

                HashMap<String, Object> roleInfo = ChannelManager.getInstance().getRole_info();
                // role_id and server are added only when the stored role map has "rid" or "sid".
                if (roleInfo != null && roleInfo.containsKey("rid")) {
                    params.put("role_id", roleInfo.get("rid"));
                }
                if (roleInfo != null && roleInfo.containsKey("sid")) {
                    params.put("server", roleInfo.get("sid"));
                }

                OkHttpClientInstance.getInstance().get(COMMON_URL.URL.KICK_URL, params, new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int httpCode, Call call, Response response, String responseStr) {
                        Log.d("HeartBeat Success , Code : " + httpCode);
                        // Only HTTP 403 forces logout; any other status is just logged.
                        if(httpCode == HttpURLConnection.HTTP_FORBIDDEN){
                            kickLogout();
                        }
                    }
                    @Override
                    public final void onFailure(int httpCode, Call call, String msg) {
                        Log.d(msg);
                        // A failed call with status 403 is treated the same as a successful one.
                        if(httpCode == HttpURLConnection.HTTP_FORBIDDEN){
                            kickLogout();
                        }
                    }
                });
            }
        }
    }

    private void kickLogout() {
        try {
            // Logout runs first in every case; running and the timer are changed only when a login
            // callback is registered, so with no callback heartbeats go on.
            UserInfo.getInstance().Logout();
            if (YH_Common.getInstance().getLoginCallback() != null) {
                MyCommon.showText(activity, "用户信息异常, 请尝试重新登陆");
                // The callback gets code 6 with the same text that is shown on screen.
                YH_Common.getInstance().getLoginCallback().onFinished(6, MyCommon.jsonMsg("用户信息异常, 请尝试重新登陆"));
                running = false;
                stop();
            }
            Log.d("kick Logout Success");
        }catch (Throwable e) {
            Log.d("kick Logout Fail");
            e.printStackTrace();
            CrashReporter.getInstance().reportThrowable("踢下线-踢下线注销账号异常", e);
        }
    }
}
