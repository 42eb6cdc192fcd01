package com.talroren.clsg.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.unity.sdk.BnUnitySDK;

/**
 * Plays the Unity game's part: the platform server stand-in runs on 127.0.0.1 (LocalServerApp), an
 * activity with the SDK's permissions granted is Unity's current activity, and each script line
 * ("method" or "method|arg|arg…") is one BnUnitySDK call. Each UnitySendMessage prints as
 * "object.method message". Script: -Dscript=path, else src/example/resources/unity_host_script.txt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkInfo sdk = SdkInfo.getInstance();
        grant(sdk.getPermissionConfig(activity));
        grant(sdk.getGamePermissionConfig(activity));
        UnityPlayer.currentActivity = activity;

        String script = System.getProperty("script", "src/example/resources/unity_host_script.txt");
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            int before = UnityPlayer.messages().size();
            call(line);
            waitForReplies(before);
        }
    }

    static void grant(String permissions) throws Exception {
        JSONArray list = new JSONArray(permissions);
        for (int i = 0; i < list.length(); i++) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(list.getString(i));
        }
    }

    /** Calls the BnUnitySDK method named first; its last argument takes the rest of the line. */
    static void call(String line) throws Exception {
        String name = line.split("\\|", 2)[0];
        for (Method m : BnUnitySDK.class.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            String[] parts = line.split("\\|", types.length + 1);
            if (!m.getName().equals(name) || parts.length != types.length + 1) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String a = parts[i + 1];
                args[i] = types[i] == int.class ? Integer.parseInt(a) : types[i] == boolean.class ? Boolean.parseBoolean(a) : a;
            }
            m.invoke(BnUnitySDK.getInstance(), args);
            return;
        }
        System.out.println("no BnUnitySDK call " + line);
    }

    /** Runs the main looper until a reply has come and 300 ms passed quietly, at most 3 s. */
    private static void waitForReplies(int before) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 3000;
        long quietSince = -1;
        while (System.currentTimeMillis() < end) {
            main.idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            if (UnityPlayer.messages().size() > before) {
                before = UnityPlayer.messages().size();
                quietSince = System.currentTimeMillis();
            } else if (quietSince > 0 && System.currentTimeMillis() - quietSince > 300) {
                return;
            }
        }
    }
}
