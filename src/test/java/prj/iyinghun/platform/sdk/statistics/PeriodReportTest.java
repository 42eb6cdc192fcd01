/*
 * Checks two report kinds for channel 17, with external storage marked as mounted. A pay call
 * sends an order to /bna1/xiadan. Role login then starts the play-time marks: after 3 seconds of
 * main-looper time a mark with period 3 reaches /bna1/period, and the time is stored per uid in
 * PeriodTimeStore. After logout, pause and resume, no further mark may be sent and the stored time
 * must stay as it was. Logging in again continues from the stored time, and the next mark carries
 * period 5.
 */
package prj.iyinghun.platform.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prj.iyinghun.platform.sdk.manager.ReportSession.ROLE;
import static prj.iyinghun.platform.sdk.manager.ReportSession.await;
import static prj.iyinghun.platform.sdk.manager.ReportSession.decode;
import static prj.iyinghun.platform.sdk.manager.ReportSession.server;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.data.PeriodTimeStore;
import prj.iyinghun.platform.sdk.manager.ReportSession;
import prj.iyinghun.unity.sdk.BnUnitySDK;
import stub.server.PlatformServer;

/** Channel 17 reports pay orders (/bna1/xiadan) and play-time marks (/bna1/period), kept across sessions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class PeriodReportTest {

    @Test
    public void ordersAndPeriodMarksAreReportedAndTheTimeGoesOnNextSession() throws Exception {
        // Channel 17 is written into the config before the activity is built and init runs.
        ReportSession.config(RuntimeEnvironment.getApplication(), "CHANNEL_ID", "17");
        // Storage is reported as mounted before anything starts, since the stored period time is
        // read back below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = ReportSession.activity();
        ReportSession.init();
        ReportSession.loginReply();

        BnUnitySDK.getInstance().pay("{\"cp_order_id\":\"cp1\",\"role_id\":\"r1\",\"role_name\":\"Knight\",\"role_level\":\"3\","
                + "\"vip_level\":\"1\",\"server_id\":\"s1\",\"server_name\":\"S1\",\"amount\":\"600\",\"product_count\":\"1\","
                + "\"product_name\":\"Gem\",\"product_id\":\"g1\",\"notify_url\":\"http://127.0.0.1/n\"}");
        // The pay JSON's values should reappear in the order request.
        BnStatisticsProto.XiaoDanRequest order = decode(await("/bna1/xiadan", 1).get(0), BnStatisticsProto.XiaoDanRequest.parser());
        // The order number carries cp_order_id, the amount is "600" as sent, uid u1 comes from the
        // login reply, and os is "android".
        assertEquals("s1 r1 600 cp1 u1 android 100101", order.getServerId() + " " + order.getRoleId() + " " + order.getAmount() + " "
                + order.getOrderNumber() + " " + order.getUid() + " " + order.getOs() + " " + order.getAppId());

        BnUnitySDK.getInstance().onLoginRoleInfo(ROLE);
        // idleFor advances the main looper's clock by 3 seconds, so the timed work posted there
        // runs without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        BnStatisticsProto.PeriodRequest mark = decode(await("/bna1/period", 1).get(0), BnStatisticsProto.PeriodRequest.parser());
        assertEquals("3 u1 s1 1", mark.getPeriod() + " " + mark.getUid() + " " + mark.getServerId() + " " + mark.getReportType());
        assertTrue(Long.parseLong(mark.getLifeId()) > 0);
        String saved = PeriodTimeStore.getInstance().getPeriodTime("u1");
        // The stored time must be at least the 3 seconds the mark reported.
        assertTrue(Integer.parseInt(saved) >= 3);

        BnUnitySDK.getInstance().logout();
        YH_Platform.getInstance().onPause(activity);
        YH_Platform.getInstance().onResume(activity);
        // Ten seconds of looper time pass after logout, pause and resume. Only the one earlier
        // mark may have reached the server, and the stored time must be unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ReportSession.settle();
        assertEquals(1, server().requests("/bna1/period").size());
        assertEquals(saved, PeriodTimeStore.getInstance().getPeriodTime("u1"));

        ReportSession.loginReply();
        BnUnitySDK.getInstance().onLoginRoleInfo(ROLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<PlatformServer.Request> marks = await("/bna1/period", 2);
        assertEquals(2, marks.size());
        // Starting from the stored 3 seconds plus 2 more of looper time, the second mark is
        // expected at period 5.
        assertEquals(5, decode(marks.get(1), BnStatisticsProto.PeriodRequest.parser()).getPeriod());
    }
}
