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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.realname.Ui;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;
import stub.server.PlatformServer;
import stub.server.CoreEndpoints;
import stub.server.RealNameEndpoints;

/**
 * Issue 5 from the Unity host: the game (BnUnitySDK calls), its player and the server's operator,
 * one script line each. "${server}" in a line is the server stand-in's address.
 * <pre>
 *   method|arg|…                        a BnUnitySDK call (as in UnityHostExample)
 *   initData|{json}                     keys put into the init reply (CoreEndpoints.initData)
 *   account|uid|name|idCard|is_verify_v3|{verify_v3}   what the server knows of an account
 *   apk|name|bytes                      an .apk of that size served at ${server}/download/name
 *   fill|name|idCard                    types into the real-name form and presses OK
 *   press|label                         presses that button of the dialog on screen
 *   pause / resume / minutes|n          the game goes to the background / comes back / is played n minutes
 *   played|verifyname or childplay|uid  prints the day's play record of an account (minutes, prompts)
 * </pre>
 * After each line it prints what the player sees: the dialog, pages and installs started, toasts,
 * and whether the game ended. Script: -Dscript=path, else src/example/resources/realname_script.txt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class RealNameHostExample {

    private Activity activity;
    private String server;
    private String lastScreen = "";
    private String lastToast;
    private boolean ended;

    @Test
    public void run() throws Exception {
        server = PlatformServer.start().url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityHostExample.grant(SdkInfo.getInstance().getPermissionConfig(activity));
        UnityHostExample.grant(SdkInfo.getInstance().getGamePermissionConfig(activity));
        UnityPlayer.currentActivity = activity;
        String script = System.getProperty("script", "src/example/resources/realname_script.txt");
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            line = line.replace("${server}", server);
            System.out.println("> " + line);
            step(line.split("\\|", -1), line);
            settle();
        }
    }

    private void step(String[] p, String line) throws Exception {
        switch (p[0]) {
            case "initData":
                JSONObject data = CoreEndpoints.initData;
                JSONObject more = new JSONObject(line.substring(p[0].length() + 1));
                for (Iterator<String> keys = more.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, more.get(key));
                }
                break;
            case "account":
                RealNameEndpoints.setAccount(p[1], p[2], p[3], p[4], line.substring(line.indexOf('{')));
                break;
            case "apk":
                System.out.println("  served " + RealNameEndpoints.publish(p[1], new byte[Integer.parseInt(p[2])]));
                break;
            case "fill":
                Dialog form = ShadowDialog.getLatestDialog();
                ((EditText) form.findViewById(R.id.iyh_real_etx_name)).setText(p[1]);
                ((EditText) form.findViewById(R.id.iyh_real_etx_idc)).setText(p[2]);
                form.findViewById(R.id.iyh_real_btn_ok).performClick();
                break;
            case "press":
                Ui.press(ShadowDialog.getLatestDialog(), p[1]);
                break;
            case "played":
                File record = new File(Environment.getExternalStorageDirectory(), "jaltano/iyinghun/" + p[1] + "/v3/100101/" + p[2]);
                System.out.println("  " + p[1] + " record of " + p[2] + ": " + new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8));
                break;
            case "pause":
                YH_Platform.getInstance().onPause(activity);
                break;
            case "resume":
                YH_Platform.getInstance().onResume(activity);
                break;
            case "minutes":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(Integer.parseInt(p[1])));
                break;
            default:
                UnityHostExample.call(line);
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
