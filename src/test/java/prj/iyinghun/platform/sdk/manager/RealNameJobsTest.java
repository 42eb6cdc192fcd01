/*
 * Drives the game-facing calls for real-name binding, app updates and the game-spirit and SVIP
 * pages against a local PlatformServer under Robolectric. It then checks the dialogs, toasts,
 * callback answers, started intents and stored user data that result. setUp puts the core in its
 * after-init state. signIn logs an account in and waits until the server has seen a new
 * /user/info/v2 request, after which that account's real-name prompts can appear. Server replies
 * land on the main looper, so each step that needs one goes through Ui.await, which idles that
 * looper until a condition holds or ten seconds pass.
 */
package prj.iyinghun.platform.sdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prj.iyinghun.platform.sdk.realname.Ui.await;
import static prj.iyinghun.platform.sdk.realname.Ui.press;
import static prj.iyinghun.platform.sdk.realname.Ui.texts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talroren.clsg.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.ui.UpdateView;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;
import stub.server.PlatformServer;
import stub.server.RealNameEndpoints;

/** Real name, update and the game-spirit / SVIP pages, from the game's calls to the platform server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class RealNameJobsTest {

    /**
     * The sdk-level YH_Platform singleton, written out in full because the unqualified YH_Platform
     * in this package is a different class, used below for keepInitData.
     */
    private static final prj.iyinghun.platform.sdk.YH_Platform GAME = prj.iyinghun.platform.sdk.YH_Platform.getInstance();
    private Activity activity;
    private PlatformServer server;
    private final List<String> answers = new ArrayList<>();
    /**
     * Records each answer as the code, a space and data's msg, with an empty msg when data is
     * null; a refused call therefore reads like "0 未初始化".
     */
    private final ICallback answer = (code, data) -> answers.add(code + " " + (data == null ? "" : data.optString("msg")));

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // What init leaves behind; its request and reply are the core's part.
        ChannelManager.getInstance().init(activity);
        // Init's flag and activity are set by hand because init's own request is not made here,
        // and later calls read both from YH_Common.
        YH_Common.getInstance().setInitStatus(true);
        ReflectionHelpers.setStaticField(YH_Common.class, "initActivity", activity);
        // channelApi is static and outlives one test, so it is only filled when empty; the
        // instance initializer makes the new object its own iAppStatus.
        if (YH_Common.channelApi == null) { // no channel loaded yet: one that does nothing
            YH_Common.channelApi = new ChannelAPI() {{ iAppStatus = this; }};
        }
    }

    private void signIn(String uid) throws Exception {
        // Counted before login so the wait below ends on this sign-in's request, not on one left
        // by an earlier sign-in.
        int asked = server.requests("/user/info/v2").size();
        ICallback ignored = (code, data) -> { };
        GAME.login(activity, ignored);
        // The login reply carries uid as userId and "c" + uid as channelUid, so "u1" gives
        // channelUid "c1".
        GAME.onLoginRsp("{\"userId\":\"" + uid + "\",\"accessToken\":\"t\",\"sdkData\":{\"channelUid\":\"c" + uid + "\"}}", ignored);
        await(() -> server.requests("/user/info/v2").size() > asked);
    }

    private static void fill(Dialog form, String name, String idCard) {
        ((EditText) form.findViewById(R.id.iyh_real_etx_name)).setText(name);
        ((EditText) form.findViewById(R.id.iyh_real_etx_idc)).setText(idCard);
        form.findViewById(R.id.iyh_real_btn_ok).performClick();
    }

    @Test
    public void showRealNameBindsNameAndIdCardOrSaysWhyNot() throws Exception {
        YH_Common.getInstance().setInitStatus(false);
        GAME.showRealName(activity, answer);
        YH_Common.getInstance().setInitStatus(true);
        GAME.showRealName(activity, answer);
        // Idling the main looper lets the queued toast be posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("账号未登录, 不能使用实名认证功能", ShadowToast.getTextOfLatestToast());
        // Both calls answer code 0: the first for missing init, the second for no login, although
        // init was switched back on in between.
        assertEquals(List.of("0 未初始化", "0 账号未登录, 不能使用实名认证功能"), answers);

        signIn("u1");
        answers.clear();
        GAME.showRealName(activity, answer);
        Dialog form = ShadowDialog.getLatestDialog();
        TextView prompt = form.findViewById(R.id.iyh_tv_real_name_prompt);
        // With the ID field empty, the form only shows its prompt.
        fill(form, "张三", "");
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // The first 17 digits give a weighted sum of 116 under the standard mod 11-2 check, and
        // 116 mod 11 = 6 maps to check character 6, so the final 5 is wrong.
        fill(form, "张三", "110105198001010015"); // wrong check character
        await(() -> prompt.getText().toString().equals("身份证号码格式错误"));
        // Exactly one bind request: the wrong check character did reach /user/bind, and the error
        // text came back into the prompt.
        assertEquals(1, server.requests("/user/bind").size()); // the empty field sent nothing
        // Neither failure answers the callback, so the form stays open for another try.
        assertTrue(answers.isEmpty());
        fill(form, "张三", "110105198001010016");
        await(() -> !answers.isEmpty());
        assertEquals("1 实名认证成功", answers.get(0));
        // A successful bind closes the form and stores both the name and the ID card in UserInfo.
        assertFalse(form.isShowing());
        assertEquals("张三", UserInfo.getInstance().getReal_name());
        assertEquals("110105198001010016", UserInfo.getInstance().getIdCard());

        GAME.showRealName(activity, answer);
        ShadowDialog.getLatestDialog().findViewById(R.id.iyh_real_btn_close).performClick();
        // Close answers code 0; the answer lands at index 1 because the success answer is still in
        // the list.
        assertEquals("0 取消实名认证", answers.get(1));
    }

    @Test
    public void loginReplyOfAForcedUnverifiedUserAsksForTheRealNameAndCancelEndsTheGame() throws Exception {
        // Set before sign-in so that the user-info reply for u2 describes an unverified account
        // with is_visitor 0.
        RealNameEndpoints.setAccount("u2", "", "", "1", "{\"is_visitor\":\"0\"}");
        signIn("u2");
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        // Pressing the exit label finishes the game's activity.
        press(form, "退出游戏");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aVisitorPromptLeftUpAtLogoutDoesNotAnswerForTheNextAccount() throws Exception {
        // A visitor with a zero-hour limit and zero tips is out of time at once, so a timeout
        // prompt comes up right after sign-in.
        RealNameEndpoints.setAccount("v3", "", "", "1", "{\"is_visitor\":\"1\",\"not_verify_limit_witch\":\"1\","
                + "\"not_verify_limit_hour\":\"0\",\"visitor_tip_cnt\":\"0\"}");
        signIn("v3");
        await(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog()).contains("超时"));
        // Logging out leaves that timeout prompt behind.
        GAME.logout(activity, answer);
        RealNameEndpoints.setAccount("u4", "", "", "2", "{\"tip_count\":\"2\"}");
        signIn("u4");
        await(() -> texts(ShadowDialog.getLatestDialog()).contains("下次再说"));
        press(ShadowDialog.getLatestDialog(), "下次再说");
        // The game keeps running, so declining u4's prompt did not trigger the exit belonging to
        // v3's leftover prompt.
        assertFalse(activity.isFinishing());
        GAME.logout(activity, answer);
    }

    @Test
    public void updateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        // 300,000 bytes of known content, compared byte for byte with the saved file below.
        byte[] apk = "0123456789".repeat(30000).getBytes();
        String url = RealNameEndpoints.publish("game-2.apk", apk);
        List<Integer> codes = new ArrayList<>();
        // Type 2 gives the dialog a "下次再说" choice, while type 1 gives a "退出游戏" one, as the next
        // test shows.
        new UpdateView(activity).showUpdate(2, "有新版本", url, (code, data) -> codes.add(code));
        press(ShadowDialog.getLatestDialog(), "立即下载");
        // The download is waited for until an installer activity has been started.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.talroren.clsg.fileProvider", install.getData().getAuthority());
        // Masking with both flags checks that each one is set, while any other flags are allowed.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        assertEquals(flags, install.getFlags() & flags);
        // The file is named by the MD5 of its URL under files/jaltano/download, so the same URL
        // always maps to the same file.
        File file = new File(activity.getFilesDir(), "jaltano/download/" + Cryptography.md5(url) + ".apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // Handing the file to the installer answers code 0, and only once.
        assertEquals(List.of(0), codes);
    }

    @Test
    public void updateDeclinedBrowsedFailedOrForced() throws Exception {
        List<Integer> codes = new ArrayList<>();
        new UpdateView(activity).showUpdate(2, "", server.url() + "/a.apk", (code, data) -> codes.add(code));
        press(ShadowDialog.getLatestDialog(), "下次再说");
        // Declining answers code 0 straight away.
        assertEquals(List.of(0), codes);

        // The "/page" URL is not downloaded; it is handed to a chooser wrapping a view intent for
        // that address.
        new UpdateView(activity).showUpdate(2, "", server.url() + "/page", (code, data) -> codes.add(code));
        press(ShadowDialog.getLatestDialog(), "立即下载");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(server.url() + "/page", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        new UpdateView(activity).showUpdate(2, "", server.url() + "/download/none.apk", (code, data) -> codes.add(code));
        press(ShadowDialog.getLatestDialog(), "立即下载");
        // This download fails, which ends in an alert titled "下载异常"; the wait keeps running the
        // main looper until that alert appears.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "下载异常".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

        new UpdateView(activity).showUpdate(1, "", server.url() + "/a.apk", (code, data) -> codes.add(code));
        press(ShadowDialog.getLatestDialog(), "退出游戏");
        assertTrue(activity.isFinishing());
        // codes still holds only the first 0, so browsing, the failed download and the forced exit
        // answered nothing.
        assertEquals(List.of(0), codes);
    }

    @Test
    public void gameSpiritAndSvipFollowTheInitReply() throws Exception {
        // This package's YH_Platform keeps the init reply, and its flags 1 and 0 decide which of
        // the two buttons the game is told to show.
        YH_Platform.keepInitData(new JSONObject().put("show_game_spirit", 1).put("show_svip", 0)
                .put("game_spirit_url", server.url() + "/spirit").put("svip_url", ""));
        assertTrue(GAME.isShowGameSpiritButton());
        assertFalse(GAME.isShowSvipButton());
        GAME.showSvipWindow(activity);
        // With show_svip 0 and an empty svip_url, showSvipWindow starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        GAME.showGameSpirit(activity);
        // The game spirit opens WebViewActivity, with the spirit URL in PARAM_URL.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/spirit", page.getStringExtra(WebViewActivity.PARAM_URL));
    }
}
