/*
 * Checks how PeriodStatistics chooses the mark it continues from, given the play time saved for a
 * user. The first test writes several saved times for u1, calls initPeriod after each, and records
 * elapsedTime and periodPosition. The second test saves a time that still maps to the last
 * position and waits for one mark to be sent. It then resumes and checks that no further period
 * report and no new error report reach the server.
 */
package prj.iyinghun.platform.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static prj.iyinghun.platform.sdk.manager.ReportSession.server;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.data.PeriodTimeStore;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.ReportSession;
import prj.iyinghun.platform.sdk.manager.YH_Platform;

/** Where the period marks go on from, given the play time saved for the user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class PeriodStatisticsRulesTest {

    @Test
    public void savedTimeMapsToTheNextUnreportedMark() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfo.getInstance().setUid("u1");
        PeriodStatistics period = PeriodStatistics.getInstance();
        StringBuilder positions = new StringBuilder();
        // Traced values: saved 2 stays at position 0, 15 gives position 3, 359 gives position 17,
        // and 360 gives -1. In every case elapsedTime equals the saved value.
        for (int saved : new int[] {2, 15, 359, 360}) {
            PeriodTimeStore.getInstance().savePeriodTime("u1", saved);
            // The same singleton is reinitialised on each pass, so it reads the value saved just
            // before.
            period.initPeriod();
            positions.append(saved).append('>').append(period.elapsedTime).append('@').append(period.periodPosition).append(' ');
        }
        assertEquals("2>2@0 15>15@3 359>359@17 360>360@-1 ", positions.toString());
    }

    @Test
    public void pastTheLastMarkAResumeSendsNoFurtherReportAndNoError() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelManager.getInstance().init(activity);
        UserInfo.getInstance().setUid("u2");
        // 359 still maps to position 17 in the first test, so a mark is awaited after two seconds
        // of looper time.
        PeriodTimeStore.getInstance().savePeriodTime("u2", 359);
        PeriodStatistics.getInstance().initPeriod();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ReportSession.await("/bna1/period", 1);
        // The error count is taken here so that any error caused by the resume would show up as an
        // increase.
        int errors = server().requests("/bna1/err").size();

        // After the resume and three more seconds of looper time, the period count must stay at 1
        // and the error count must not change.
        YH_Platform.getInstance().onResume(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ReportSession.settle();
        assertEquals(1, server().requests("/bna1/period").size());
        assertEquals(errors, server().requests("/bna1/err").size());
    }
}
