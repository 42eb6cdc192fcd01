/*
 * Checks that StatisticsManager forwards game events to YouYi and, when GdtOnApp turns IS_GDT_SDK
 * on in the config, also to GDT. The first test runs a full session: init, login, login reply,
 * role create, login and update, and a pay. It then compares the YouYi payloads on /youyi and
 * GDT's recorded actions with the expected sequences. The second test points a fresh YouYiSDK at a
 * config path that does not exist. It expects one error report on /bna1/err and no sends on
 * YouYi's own path.
 */
package prj.iyinghun.platform.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prj.iyinghun.platform.sdk.manager.ReportSession.ROLE;
import static prj.iyinghun.platform.sdk.manager.ReportSession.await;
import static prj.iyinghun.platform.sdk.manager.ReportSession.decode;
import static prj.iyinghun.platform.sdk.manager.ReportSession.server;

import android.app.Activity;

import com.jaltano.nativecrashcatching.protobuf.JaltanoProtoFile;
import com.qq.gdt.action.GDTAction;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.advert.entity.AdvertEntity;
import prj.iyinghun.platform.sdk.manager.ReportSession;
import prj.iyinghun.platform.sdk.statistics.manager.StatisticsManager;
import prj.iyinghun.platform.sdk.youyi.statistics.YouYiSDK;
import prj.iyinghun.unity.sdk.BnUnitySDK;
import stub.server.PlatformServer;

/** StatisticsManager hands the game's events to YouYi and, with GDT on in SdkInfo, to GDT. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ThirdPartyReportTest.GdtOnApp.class)
public class ThirdPartyReportTest {

    /** The game's Application with IS_GDT_SDK on in the loaded sdk_config.json. */
    public static class GdtOnApp extends LocalServerApp {
        /**
         * The flag is written before super.onCreate, ahead of the application's own startup work.
         * Any exception is rethrown unchecked so that a failed config write stops the run.
         */
        @Override
        public void onCreate() {
            try {
                ReportSession.config(this, "IS_GDT_SDK", true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void youYiAndGdtGetTheAccountRoleAndPayEvents() throws Exception {
        Activity activity = ReportSession.activity();
        ReportSession.init();
        BnUnitySDK unity = BnUnitySDK.getInstance();
        unity.login();
        // Waiting for GDT's onLogin entry before the login reply keeps it ahead of setUserUniqueId
        // in the sequence checked below.
        ReportSession.until(() -> GDTAction.actions().contains("onLogin default true"));
        ReportSession.loginReply();
        unity.onUploadCreateRole(ROLE);
        unity.onLoginRoleInfo(ROLE);
        unity.onUpdateRoleInfo(ROLE.replace("\"rl\":\"3\"", "\"rl\":\"4\""));
        // The paid entity carries amount 600. YouYi is expected to report it as payMoney "6",
        // while GDT's purchase carries value 600.
        AdvertEntity paid = new AdvertEntity();
        paid.buy.amount = 600;
        paid.buy.isSuccess = true;
        HashMap<String, Object> order = new HashMap<>();
        order.put("amount", "600");
        order.put("cp_order_id", "cp1");
        order.put("product_id", "g1");
        order.put("role_id", "r1");
        order.put("server_id", "s1");
        // The order map supplies the cp order, role and server that appear in YouYi's pay event.
        StatisticsManager.getInstance().onPay(activity, paid, order);

        TreeSet<String> events = new TreeSet<>();
        // YouYi events may arrive over time, so the loop repeatedly waits for one request more
        // than it has collected, until 7 distinct events are seen or 10 seconds pass. Because the
        // set ignores duplicates, re-reading earlier requests is harmless.
        long deadline = System.currentTimeMillis() + 10_000;
        while (events.size() < 7 && System.currentTimeMillis() < deadline) {
            for (PlatformServer.Request r : await("/youyi", events.size() + 1)) {
                JSONObject e = new JSONObject(r.params.get("data"));
                events.add(String.join(",", e.getString("logType"), e.optString("accountId"), e.optString("roleId"),
                        e.optString("serverId"), e.optString("level"), e.optString("payMoney"), e.optString("chOrderId"),
                        e.getString("logType").equals("active") ? e.getString("appVersion") : ""));
            }
        }
        // There are two login events: one at account level without a role, and one at role login
        // with level 3. Only "active" carries the app version, and it has no account id.
        assertEquals(new TreeSet<>(Arrays.asList("active,,,,,,,1.0.0", "accountCreate,u1,,,,,,", "login,u1,,,,,,",
                "roleCreate,u1,r1,s1,,,,", "login,u1,r1,s1,3,,,", "levelup,u1,r1,s1,4,,,", "pay,u1,r1,s1,,6,cp1,")), events);
        // The "active" event must be sent once only, even though the set above would hide a
        // repeat.
        assertEquals(1, server().requests("/youyi").stream().filter(r -> r.params.get("data").contains("\"active\"")).count());

        List<String> gdt = GDTAction.actions();
        // The list is cut from the last init entry, so only this session's GDT actions are
        // compared.
        gdt = gdt.subList(gdt.lastIndexOf("init 1001 channel yh"), gdt.size());
        assertEquals(Arrays.asList("init 1001 channel yh", "onLogin default true", "setUserUniqueId u1", "logAction REGISTER",
                "onCreateRole Knight", "onUpdateLevel 4"), gdt.subList(0, 6));
        // Exactly seven actions are expected, the seventh being a purchase whose JSON starts with
        // value 600.
        assertTrue(gdt.toString(), gdt.size() == 7 && gdt.get(6).startsWith("logAction PURCHASE {\"value\":600"));
    }

    @Test
    public void youYiWithoutItsIdsSendsNothingAndReportsTheError() throws Exception {
        YouYiSDK youYi = new YouYiSDK();
        // Reflection replaces the private configPath with a file that does not exist, so init
        // finds none of YouYi's ids.
        Field configPath = YouYiSDK.class.getDeclaredField("configPath");
        configPath.setAccessible(true);
        configPath.set(youYi, "yhsdk/config/statistics/missing.json");
        // This instance's sends go to a separate path, so any send from it is counted apart from
        // the first test's /youyi requests.
        ReportSession.youYiToServer(youYi, "/youyi-without-ids");
        // The error count is taken before init, so the failure's report is the first one after
        // this count.
        int errors = server().requests("/bna1/err").size();
        youYi.init(RuntimeEnvironment.getApplication());
        youYi.activation();
        youYi.login();
        youYi.createRole(new HashMap<>());

        // The error is read at index errors, the first one past the earlier count. Its class and
        // message carry the init-failure and missing-parameter texts.
        JaltanoProtoFile.SDK3PushlogErr error = decode(await("/bna1/err", errors + 1).get(errors), JaltanoProtoFile.SDK3PushlogErr.parser());
        assertEquals("有一-上报SDK初始化失败 有一SDK参数缺失", error.getCls() + " " + error.getMsg());
        ReportSession.settle();
        // Activation, login and createRole after the failed init must send nothing to YouYi's
        // path.
        assertEquals(0, server().requests("/youyi-without-ids").size());
    }
}
