/*
 * Checks the online-time report across a failed send and a later resend. After init, the login
 * reply and role login, the test sleeps for just over a second and makes the stub's /fxa1/dur path
 * fail. It then confirms the exit dialog. The report sent at that point is checked against the
 * elapsed time and the role, and it must be saved under "data" in the "onlineTimeInfo"
 * preferences. A second init, with the path working again, must resend the identical query and
 * remove the saved entry.
 */
package prj.iyinghun.platform.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static prj.iyinghun.platform.sdk.manager.ReportSession.ROLE;
import static prj.iyinghun.platform.sdk.manager.ReportSession.await;
import static prj.iyinghun.platform.sdk.manager.ReportSession.decode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.manager.ReportSession;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.manager.YH_Platform;
import prj.iyinghun.unity.sdk.BnUnitySDK;
import stub.server.PlatformServer;
import stub.server.ReportEndpoints;

/** The time since the login reply is reported at a confirmed exit (/fxa1/dur); a failed report is resent at the next init. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class OnlineTimeReportTest {

    @Test
    public void onlineTimeGoesOutAtExitAndAFailedReportAtTheNextInit() throws Exception {
        Activity activity = ReportSession.activity();
        ReportSession.init();
        // This value is taken before the login reply so that two bounds hold below: the duration
        // can't exceed now minus before, and the life id can't be smaller than before.
        long before = TimeUtil.unixTime();
        ReportSession.loginReply();
        BnUnitySDK.getInstance().onLoginRoleInfo(ROLE);
        // Sleeping 1100 ms ensures a duration counted in whole seconds reaches at least 1.
        Thread.sleep(1100);

        ReportEndpoints.failOnlineTime(true);
        int[] answered = {0};
        // The latest dialog is captured first so the wait below can recognise the exit dialog as a
        // newly shown one.
        Object shown = ShadowDialog.getLatestDialog();
        // A one-element array lets the lambda record the callback's code; 0 means no answer has
        // arrived yet.
        YH_Common.getInstance().exit(activity, (code, data) -> answered[0] = code);
        ReportSession.until(() -> ShadowDialog.getLatestDialog() != shown);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReportSession.until(() -> answered[0] != 0);
        assertEquals(27, answered[0]);
        PlatformServer.Request sent = await("/fxa1/dur", 1).get(0);
        StatisticsProto.OnlineTimeRequest report = decode(sent, StatisticsProto.OnlineTimeRequest.parser());
        assertTrue(report.getDuration() >= 1 && report.getDuration() <= TimeUtil.unixTime() - before);
        assertTrue(Long.parseLong(report.getLifeId()) >= before);
        assertEquals("u1 s1 r1 3", report.getUid() + " " + report.getServerId() + " " + report.getRoleId() + " " + report.getRoleLevel());
        // The test lets the failed send's handling finish before it checks that the report was
        // stored.
        ReportSession.settle();
        SharedPreferences saved = activity.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
        assertTrue(saved.contains("data"));

        ReportEndpoints.failOnlineTime(false);
        YH_Platform.getInstance().init(activity, 1, true, "1.0.0", (code, data) -> { });
        // The test awaits two /fxa1/dur requests in total: the failed one and the resend triggered
        // by this init.
        List<PlatformServer.Request> sends = await("/fxa1/dur", 2);
        // The resent request is expected to carry exactly the query of the failed one, not a
        // freshly built report.
        assertEquals(sent.query, sends.get(1).query);
        ReportSession.settle();
        // After the resend succeeds, the saved entry must be gone.
        assertFalse(saved.contains("data"));
    }
}
