package prj.iyinghun.platform.sdk.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.protobuf.Parser;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.youyi.statistics.YouYiSDK;
import prj.iyinghun.unity.sdk.BnUnitySDK;
import stub.server.PlatformServer;

/**
 * What the reporting tests share: the game's side of a session through BnUnitySDK, waiting for
 * and decoding what the server stand-in received, and the settings a case needs.
 */
public final class ReportSession {

    public static final String ROLE = "{\"uid\":\"u1\",\"rid\":\"r1\",\"rn\":\"Knight\",\"rl\":\"3\",\"vl\":\"1\",\"sid\":\"s1\","
            + "\"sn\":\"S1\",\"rcoin\":\"50\",\"party\":\"p\",\"rctime\":\"1700000000\"}";
    public static final String LOGIN_REPLY = "{\"ret\":0,\"content\":{\"data\":{\"userId\":\"u1\",\"accessToken\":\"t1\",\"sdkData\":{\"channelUid\":\"c1\"}}}}";

    public static PlatformServer server() {
        try {
            return PlatformServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The game's activity, held where Unity keeps it. */
    public static Activity activity() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        return UnityPlayer.currentActivity;
    }

    /** Unity's init (its permission step waits 700 ms), up to the START report. */
    public static void init() {
        BnUnitySDK.getInstance().init(1, true, "1.0.0", "GameRoot");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        await("/fxa1/start", 1);
    }

    /** Unity hands on the game server's login reply; waits for its ENTER report. */
    public static void loginReply() {
        int entered = server().requests("/fxa1/enter").size();
        BnUnitySDK.getInstance().loginRsp(LOGIN_REPLY);
        await("/fxa1/enter", entered + 1);
    }

    /** Runs the main looper until the server has count requests on path (10 s at most). */
    public static List<PlatformServer.Request> await(String path, int count) {
        until(() -> server().requests(path).size() >= count);
        return server().requests(path);
    }

    /** Runs the main looper until done (10 s at most). */
    public static void until(BooleanSupplier done) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            main.idle();
            sleep(10);
        }
        main.idle();
    }

    /** Lets replies still on their way arrive and be handled. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    /** The Base64 protobuf message of a report, sent unwrapped as the whole query. */
    public static <T> T decode(PlatformServer.Request request, Parser<T> parser) throws Exception {
        return parser.parseFrom(Base64.getDecoder().decode(request.query));
    }

    /** Sets a value of the loaded sdk_config.json (the shipped asset can't be swapped under aapt). */
    public static void config(Context context, String key, Object value) throws Exception {
        SdkInfo.getInstance().getGameID(context);
        Field config = SdkInfo.class.getDeclaredField("config");
        config.setAccessible(true);
        ((JSONObject) config.get(SdkInfo.getInstance())).put(key, value);
    }

    /** Points YouYi's report address (a fixed host, no setting) at path on the server stand-in. */
    public static void youYiToServer(YouYiSDK youYi, String path) {
        try {
            LocalServerApp.pointYouYiAt(youYi, server().url() + path);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
