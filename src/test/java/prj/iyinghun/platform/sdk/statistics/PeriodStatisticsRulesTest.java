package prj.iyinghun.platform.sdk.statistics;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.data.PeriodTimeStore;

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
        for (int saved : new int[] {2, 15, 359, 360}) {
            PeriodTimeStore.getInstance().savePeriodTime("u1", saved);
            period.initPeriod();
            positions.append(saved).append('>').append(period.elapsedTime).append('@').append(period.periodPosition).append(' ');
        }
        assertEquals("2>2@0 15>15@3 359>359@17 360>360@-1 ", positions.toString());
    }
}
