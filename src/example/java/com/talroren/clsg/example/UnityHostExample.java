package com.talroren.clsg.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.talroren.clsg.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.realname.Ui;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;
import prj.iyinghun.unity.sdk.BnUnitySDK;
import stub.server.CoreEndpoints;
import stub.server.PlatformServer;
import stub.server.RealNameEndpoints;

/**
 * Plays the Unity game's part: the platform server stand-in runs on 127.0.0.1 (LocalServerApp), an
 * activity with the SDK's permissions granted is Unity's current activity, and each script line
 * ("method" or "method|arg|arg…") is one BnUnitySDK call. Each UnitySendMessage prints as
 * "object.method message". Script: -Dscript=path, else src/example/resources/unity_host_script.txt.
 * A few more lines play the player and the server's operator ("# " lines are comments, and
 * "${server}" is the server stand-in's address):
 * <pre>
 *   initData|{json}                     keys put into the init reply (CoreEndpoints.initData)
 *   account|uid|name|idCard|is_verify_v3|{verify_v3}   what the server knows of an account
 *   apk|name|bytes                      an .apk of that size served at ${server}/download/name
 *   fill|name|idCard                    types into the real-name form and presses OK
 *   press|label                         presses that button of the dialog on screen
 *   pause / resume / minutes|n          the game goes to the background / comes back / is played n minutes
 *   played|verifyname or childplay|uid  prints the day's play record of an account (minutes, prompts)
 * </pre>
 * After each line it also prints what the player sees when it changed: the dialog, the pages and
 * installs started, toasts, and whether the game ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class UnityHostExample {

    private Activity activity;
    private String lastScreen = "";
    private String lastToast;
    private boolean ended;

    @Test
    public void run() throws Exception {
        String server = PlatformServer.start().url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkInfo sdk = SdkInfo.getInstance();
        grant(sdk.getPermissionConfig(activity));
        grant(sdk.getGamePermissionConfig(activity));
        UnityPlayer.currentActivity = activity;

        String script = System.getProperty("script", "src/example/resources/unity_host_script.txt");
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            line = line.replace("${server}", server);
            System.out.println("> " + line);
            int before = UnityPlayer.messages().size();
            if (!step(line.split("\\|", -1), line)) {
                call(line);
                waitForReplies(before);
            }
            settle();
        }
    }

    /** The player's and the operator's lines; false for a BnUnitySDK call. */
    private boolean step(String[] parts, String line) throws Exception {
        switch (parts[0]) {
            case "initData":
                JSONObject more = new JSONObject(line.substring(parts[0].length() + 1));
                for (Iterator<String> keys = more.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    CoreEndpoints.initData.put(key, more.get(key));
                }
                return true;
            case "account":
                RealNameEndpoints.setAccount(parts[1], parts[2], parts[3], parts[4], line.substring(line.indexOf('{')));
                return true;
            case "apk":
                System.out.println("  served " + RealNameEndpoints.publish(parts[1], new byte[Integer.parseInt(parts[2])]));
                return true;
            case "fill":
                Dialog form = ShadowDialog.getLatestDialog();
                ((EditText) form.findViewById(R.id.iyh_real_etx_name)).setText(parts[1]);
                ((EditText) form.findViewById(R.id.iyh_real_etx_idc)).setText(parts[2]);
                form.findViewById(R.id.iyh_real_btn_ok).performClick();
                return true;
            case "press":
                Ui.press(ShadowDialog.getLatestDialog(), parts[1]);
                return true;
            case "played":
                File record = new File(Environment.getExternalStorageDirectory(), "jaltano/iyinghun/" + parts[1] + "/v3/100101/" + parts[2]);
                System.out.println("  " + parts[1] + " record of " + parts[2] + ": " + new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8));
                return true;
            case "pause":
                YH_Platform.getInstance().onPause(activity);
                return true;
            case "resume":
                YH_Platform.getInstance().onResume(activity);
                return true;
            case "minutes":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(Integer.parseInt(parts[1])));
                return true;
            default:
                return false;
        }
    }

    private static void grant(String permissions) throws Exception {
        JSONArray list = new JSONArray(permissions);
        for (int i = 0; i < list.length(); i++) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(list.getString(i));
        }
    }

    /** Calls the BnUnitySDK method named first; its last argument takes the rest of the line. */
    private static void call(String line) throws Exception {
        String name = line.split("\\|", 2)[0];
        for (Method m : BnUnitySDK.class.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            String[] parts = line.split("\\|", types.length + 1);
            if (!m.getName().equals(name) || parts.length != types.length + 1) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String arg = parts[i + 1];
                args[i] = types[i] == int.class ? Integer.parseInt(arg) : types[i] == boolean.class ? Boolean.parseBoolean(arg) : arg;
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

    /** Lets replies arrive for a second, then prints what changed on screen. */
    private void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        String screen = dialog != null && dialog.isShowing() ? Ui.texts(dialog) : "";
        if (!screen.equals(lastScreen)) {
            System.out.println("  screen: " + (screen.isEmpty() ? "(no dialog)" : screen));
            lastScreen = screen;
        }
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("  started: " + started.getAction() + " " + (started.getComponent() == null ? "" : started.getComponent().getShortClassName())
                    + " " + (inner == null ? started.getData() : inner.getData()) + " " + started.getType()
                    + (started.hasExtra(WebViewActivity.PARAM_URL) ? " PARAM_URL=" + started.getStringExtra(WebViewActivity.PARAM_URL) : ""));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  toast: " + toast);
            lastToast = toast;
        }
        if (activity.isFinishing() && !ended) {
            System.out.println("  the game's activity is finishing: the game ends");
            ended = true;
        }
    }
}
