/*
 * Drives BnUnitySDK's Unity-facing calls against the local PlatformServer and reads each answer
 * from the messages UnityPlayer keeps, as "GameRoot.method json". All tests share one SDK
 * singleton and the platform state behind it, so they run in name order and lean on each other: a_
 * fails init with the server down, b_ inits, d_ logs in, f_ keeps the user u1 that g_ and h_ rely
 * on. Each check marks the message count before a call and then awaits the first matching reply
 * after that mark, pumping the main looper while it waits.
 */
package prj.iyinghun.unity.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.ReportSession;
import prj.iyinghun.platform.sdk.test.TestInstantializer;
import stub.server.CoreEndpoints;
import stub.server.PlatformServer;

/** The core jobs, driven through BnUnitySDK as the Unity host drives it; the methods run in name order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BnUnitySDKTest {

    /**
     * The backend's login reply as the game passes it to loginRsp; %s is the channel uid, and an
     * empty one makes the reply count as broken (code 8 in f_).
     */
    private static final String LOGIN_RSP = "{\"ret\":0,\"content\":{\"data\":{\"userId\":\"u1\",\"accessToken\":\"t1\",\"sdkData\":{\"channelUid\":\"%s\"}}}}";

    /**
     * One instance for every test method, so init, login and the kept user carry over from earlier
     * methods.
     */
    private final BnUnitySDK sdk = BnUnitySDK.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Granted again before each test, so b_'s denial of CAMERA does not leak into later tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void a_beforeInit_serverDownAnswers65_andCallsAreRefused() throws Exception {
        // With the init endpoint failing, init answers 65 and the SDK stays uninitialised; each
        // call below then answers with its own not-initialised code (1, 8, 22).
        CoreEndpoints.initDown = true;
        int n = mark();
        sdk.init(1, true, "1.0.0", "GameRoot");
        assertReply(n, "initCallBack", 65, "本地初始化失败");

        n = mark();
        sdk.login();
        assertReply(n, "loginCallBack", 1, "未初始化");
        n = mark();
        sdk.loginRsp(String.format(LOGIN_RSP, "c1"));
        assertReply(n, "loginRspCallBack", 8, "未初始化");
        n = mark();
        sdk.logout();
        assertReply(n, "logoutCallBack", 22, "未初始化");
    }

    @Test
    public void b_init_asksForMissingRequiredPermission_andGoesOnWhenGranted() throws Exception {
        CoreEndpoints.initDown = false;
        // The server reports platform "yinghun", checked afterwards through ChannelManager.
        CoreEndpoints.initData.put("platform", "yinghun");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Adds CAMERA to the loaded config's required permissions, so init has to ask for it
        // before it goes on.
        sdkConfig().put("PERMISSION", new JSONArray().put(Manifest.permission.CAMERA));
        int n = mark();
        sdk.init(1, true, "1.0.0", "GameRoot");
        idle(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // No message to Unity yet: init is waiting on the permission answer.
        assertEquals(n, mark());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Request code 1 with result 0 (granted) lets init carry on to the server and answer 64.
        YH_Platform.getInstance().onRequestPermissionsResult(activity, 1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertReply(n, "initCallBack", 64, "初始化成功");
        List<PlatformServer.Request> inits = server().requests("/app/init/v3");
        // gameId 1001 comes from the shipped config, as c_ shows.
        assertEquals("1001", inits.get(inits.size() - 1).params.get("gameId"));
        assertEquals("yinghun", ChannelManager.getInstance().getPlatform());
        assertEquals("1.0.0", ChannelManager.getInstance().getGameVersion());
    }

    @Test
    public void c_ids_comeFromTheShippedConfig() throws Exception {
        int n = mark();
        sdk.getSDKConfigInfo();
        sdk.getGameId();
        sdk.getChannelId();
        sdk.getAppId();
        // The config gives gameID 1001, channelID 1 and appID 100101; each getter sends its bare
        // value as the message.
        assertEquals(Arrays.asList("GameRoot.getSDKConfigInfoCallBack {\"gameID\":\"1001\",\"channelID\":\"1\",\"appID\":\"100101\"}",
                "GameRoot.getGameId 1001", "GameRoot.getChannelId 1", "GameRoot.getAppId 100101"),
                UnityPlayer.messages().subList(n, mark()));
    }

    @Test
    public void d_login_registersTheTestAccountOnce_thenLogsIn() throws Exception {
        int n = mark();
        sdk.login();
        JSONObject first = await(n, "loginCallBack");
        assertEquals(0, first.getInt("retCode"));
        assertFalse(first.getString("uid").isEmpty());
        n = mark();
        sdk.login();
        assertEquals(first.getString("uid"), await(n, "loginCallBack").getString("uid"));
        // First login registers the test account, the second finds it: one register and two login
        // requests, and the same uid both times.
        assertEquals(1, server().requests("/account/register").size());
        assertEquals(2, server().requests("/account/login").size());
    }

    @Test
    public void e_getUserInfo_beforeLoginReply_isNotLoggedIn() throws Exception {
        int n = mark();
        sdk.getUserInfo();
        // d_ logged in but no loginRsp has been given, so no user is kept and the answer is code
        // 0, not logged in.
        assertReply(n, "getUserInfoCallBack", 0, "账号未登录");
    }

    @Test
    public void f_loginRsp_keepsTheUser_onlyForAWholeReply() throws Exception {
        int n = mark();
        // A ret other than 0 is refused as a status error before the content is read.
        sdk.loginRsp("{\"ret\":1}");
        assertReply(n, "loginRspCallBack", 8, "服务器返回状态码错误");
        n = mark();
        sdk.loginRsp(String.format(LOGIN_RSP, ""));
        // An empty channelUid makes the reply incomplete, and no user is kept: the uid stays
        // empty.
        assertReply(n, "loginRspCallBack", 8, "回传的数据异常 或 格式错误");
        assertEquals("", UserInfo.getInstance().getUid());
        // Counted before the good reply; each accepted reply is expected to add one /user/info/v2
        // request, so the two accepted replies below give asked + 2.
        int asked = server().requests("/user/info/v2").size();
        n = mark();
        sdk.loginRsp(String.format(LOGIN_RSP, "c1"));
        assertReply(n, "loginRspCallBack", 7, "回传数据成功");
        assertEquals("u1", UserInfo.getInstance().getUid());
        assertEquals("c1", UserInfo.getInstance().getcUid());

        // With u1 kept, a bad reply is answered 8 and goes no further: the platform asks nothing for it.
        sdk.loginRsp(String.format(LOGIN_RSP, ""));
        sdk.loginRsp(String.format(LOGIN_RSP, "c1"));
        await(n, "loginRspCallBack");
        // Waiting for the count and then settling gives any extra request a chance to arrive
        // before the check.
        ReportSession.await("/user/info/v2", asked + 2);
        ReportSession.settle();
        assertEquals(asked + 2, server().requests("/user/info/v2").size());
        // The bad reply between the two good ones left c1 in place.
        assertEquals("c1", UserInfo.getInstance().getcUid());
    }

    @Test
    public void g_getUserInfo_afterLoginReply_isTheBackendsAnswer() throws Exception {
        // Depends on f_ having kept u1.
        int before = server().requests("/user/info/v2").size();
        int n = mark();
        sdk.getUserInfo();
        JSONObject reply = await(n, "getUserInfoCallBack");
        // The backend's content is not pinned down here, only that the not-logged-in answer is not
        // the one given.
        assertNotEquals("账号未登录", reply.optString("msg"));
        List<PlatformServer.Request> asked = server().requests("/user/info/v2");
        assertEquals("u1", asked.get(asked.size() - 1).params.get("uid"));
        assertTrue(asked.size() > before);
    }

    @Test
    public void h_heartbeat_403ForAKickedUid_logsTheUserOut() throws Exception {
        // u1 is kept again, then the server is told to answer u1's heartbeat with 403.
        sdk.loginRsp(String.format(LOGIN_RSP, "c1"));
        CoreEndpoints.kick("u1");
        int n = mark();
        // Five minutes of looper time gives the heartbeat room to fire before the logout is
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertReply(n, "logoutCallBack", 21, "注销成功");
        assertEquals("", UserInfo.getInstance().getUid());
        // The server's /kick log names the uid that was kicked.
        assertEquals("u1", server().requests("/kick").get(0).params.get("uid"));
    }

    @Test
    public void i_logout_answers21() throws Exception {
        int n = mark();
        // h_ already cleared the user, and logout still answers 21.
        sdk.logout();
        assertReply(n, "logoutCallBack", 21, "注销成功");
    }

    @Test
    public void j_exit_showsThePlatformDialog_confirmAnswers27() throws Exception {
        sdk.exit();
        // The dialog comes from a post on the main looper, so it is idled before being read.
        idle(Duration.ofMillis(100));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button cancels: the dialog closes and the activity is not finished.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ofMillis(100));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // BnUnitySDK ends the process on 27, so the confirm is taken through the facade here.
        List<Integer> codes = new ArrayList<>();
        YH_Platform.getInstance().exit(activity, (code, data) -> codes.add(code));
        idle(Duration.ofMillis(100));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(100));
        assertEquals(Arrays.asList(27), codes);
    }

    @Test
    public void k_roleCalls_withTextThatIsNotJson_sendNothing() throws Exception {
        int n = mark();
        // A user is kept first, so the valid role call at the end can upload.
        sdk.loginRsp(String.format(LOGIN_RSP, "c1"));
        await(n, "loginRspCallBack");
        idle(Duration.ofMillis(500));
        n = mark();
        int uploads = roleUploads();
        // Text that does not parse as JSON makes each of these five calls send nothing, so the
        // upload count stays the same.
        sdk.onUploadCreateRole("not json");
        sdk.onLoginRoleInfo("not json");
        sdk.onUpdateRoleInfo("not json");
        sdk.onReportTaskEvent("not json", "task");
        sdk.onBuyItem("not json", "{}");
        idle(Duration.ofMillis(500));
        assertEquals(uploads, roleUploads());
        // A well-formed role does upload, which shows the count can move; none of these calls
        // sends Unity a message.
        sdk.onUploadCreateRole("{\"uid\":\"u1\",\"rid\":\"r1\",\"rn\":\"hero\",\"rl\":\"1\",\"vl\":\"0\",\"sid\":\"s1\","
                + "\"sn\":\"one\",\"rcoin\":\"0\",\"party\":\"\",\"rctime\":\"1700000000\"}");
        idle(Duration.ofMillis(500));
        assertTrue(roleUploads() > uploads);
        assertEquals(n, mark());
    }

    @Test
    public void l_lifecycleAndPermissionResults_reachCommonAndPermissionManager() throws Exception {
        // Recorder becomes the static iAppStatus, so each YH_Platform lifecycle call below should
        // reach it once, in the same order.
        List<String> calls = Recorder.install();
        YH_Platform p = YH_Platform.getInstance();
        p.onCreate(activity);
        p.onStart(activity);
        p.onRestart(activity);
        p.onResume(activity);
        p.onPause(activity);
        p.onStop(activity);
        p.onDestroy(activity);
        p.onNewIntent(activity, new Intent());
        p.onWindowFocusChanged(activity, true);
        p.onActivityResult(activity, 1, 0, null);
        assertEquals(Arrays.asList("onCreate", "onStart", "onRestart", "onResume", "onPause", "onStop", "onDestroy",
                "onNewIntent", "onWindowFocusChanged", "onActivityResult"), calls);

        // denied -> the retry dialog -> settings -> back in the game: asked again, and granted goes on
        List<Integer> codes = new ArrayList<>();
        p.onRequestRunPermission(activity, new ArrayList<>(), (code, data) -> codes.add(code));
        idle(Duration.ofSeconds(1));
        // Result -1 is a denial, which brings up the retry dialog.
        p.onRequestPermissionsResult(activity, 1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        shadowOf(activity).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ofMillis(100));
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clearNextStartedActivities();
        // Back from settings, onResume asks for CAMERA again, and no code has been sent to the
        // listener yet.
        p.onResume(activity);
        idle(Duration.ofSeconds(1));
        assertTrue(codes.isEmpty());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Granted this time, so the request ends with code 66.
        p.onRequestPermissionsResult(activity, 1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(Arrays.asList(66), codes);
    }

    /** A test channel that notes each lifecycle call it is handed. */
    static class Recorder extends TestInstantializer {
        final List<String> calls = new ArrayList<>();

        /**
         * Replaces any earlier iAppStatus and returns the live list, which fills as calls arrive.
         */
        static List<String> install() {
            Recorder r = new Recorder();
            iAppStatus = r;
            return r.calls;
        }

        @Override public void onCreate(Activity a) { calls.add("onCreate"); }
        @Override public void onStart(Activity a) { calls.add("onStart"); }
        @Override public void onRestart(Activity a) { calls.add("onRestart"); }
        @Override public void onResume(Activity a) { calls.add("onResume"); }
        @Override public void onPause(Activity a) { calls.add("onPause"); }
        @Override public void onStop(Activity a) { calls.add("onStop"); }
        @Override public void onDestroy(Activity a) { calls.add("onDestroy"); }
        @Override public void onNewIntent(Activity a, Intent i) { calls.add("onNewIntent"); }
        @Override public void onWindowFocusChanged(Activity a, boolean f) { calls.add("onWindowFocusChanged"); }
        @Override public void onActivityResult(Activity a, int r, int c, Intent d) { calls.add("onActivityResult"); }
    }

    // ---- helpers

    private static PlatformServer server() throws Exception {
        // Counts are compared across calls and tests, so they must all come from the server start
        // returns.
        return PlatformServer.start();
    }

    /** Statistics requests of roles, tasks and items (/fxa1/role also matches /fxa1/roleup). */
    private static int roleUploads() throws Exception {
        int n = 0;
        for (String path : new String[]{"/fxa1/role", "/fxa1/game", "/fxa1/task", "/fxa1/gold"}) {
            // requests(path) gives the recorded requests for that path; the sum covers every role,
            // task and item call k_ makes.
            n += server().requests(path).size();
        }
        return n;
    }

    /** SdkInfo's loaded config, for a test to change. */
    static JSONObject sdkConfig() throws Exception {
        // Called first so the config is loaded before the private field is read.
        SdkInfo.getInstance().getGameID(RuntimeEnvironment.getApplication());
        Field f = SdkInfo.class.getDeclaredField("config");
        f.setAccessible(true);
        // The object is returned as held, so a test's changes stay in SdkInfo for later tests, as
        // l_ relies on.
        return (JSONObject) f.get(SdkInfo.getInstance());
    }

    private static int mark() {
        // The count of Unity messages so far, used as the start index for await and assertReply.
        return UnityPlayer.messages().size();
    }

    /** Runs the main looper over the given time (delayed posts included). */
    private static void idle(Duration d) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Steps of 50 ms, e.g. one second is 20 steps; the short sleep between steps lets other
        // threads post their results.
        for (long t = 0; t < d.toMillis(); t += 50) {
            main.idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
    }

    /** The first reply "GameRoot.method" sent after message number from, waiting (10 s at most) for it. */
    private static JSONObject await(int from, String method) throws Exception {
        String prefix = "GameRoot." + method + " ";
        // Polls for up to 10 s of wall time, pumping 20 ms of looper time each round, since
        // replies can arrive from other threads via the main looper.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            List<String> all = UnityPlayer.messages();
            // Only messages after from are looked at, so an older reply to the same method is not
            // taken.
            for (String m : all.subList(from, all.size())) {
                if (m.startsWith(prefix)) {
                    return new JSONObject(m.substring(prefix.length()));
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // On timeout the failure lists what did arrive after from.
        fail("no " + prefix + "after " + UnityPlayer.messages().subList(from, UnityPlayer.messages().size()));
        return null;
    }

    private static void assertReply(int from, String method, int code, String msg) throws Exception {
        JSONObject reply = await(from, method);
        // The whole reply is the failure message, to show what came instead.
        assertEquals(reply.toString(), code, reply.getInt("retCode"));
        assertEquals(msg, reply.optString("msg"));
    }
}
