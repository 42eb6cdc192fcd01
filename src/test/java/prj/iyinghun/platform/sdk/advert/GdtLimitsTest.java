/*
 * Checks the two GDT limits that manifest meta-data turns on: a sign-up is reported once, and a
 * purchase is counted at most once and only while the stored start-game time is within the first
 * day. The test writes both flags into the package's ApplicationInfo, starts a report session and
 * a GdtLogSDK, then drives sign-ups and buys. Between buys it rewrites the SD-card store's
 * gdtBuyNum and startGameTime, and compares only the actions logged after init.
 */
package prj.iyinghun.platform.sdk.advert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Environment;

import com.qq.gdt.action.GDTAction;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.data.SdCardStore;
import prj.iyinghun.platform.sdk.manager.ReportSession;

/** GDT with both limits on (manifest meta-data): one sign-up, one counted purchase, purchases only on the first day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class GdtLimitsTest {

    @Test
    public void limitsKeepSignUpOnceAndPurchasesToOneOnTheFirstDay() {
        // The SD-card store lives on external storage, so storage must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // metaData is null when the manifest declares none, so a Bundle is created before the
        // flags are added.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("IS_LIMIT_GDT_BUY_NUM", "true");
        info.metaData.putString("IS_LIMIT_REG_UPLOAD_BUY", "true");
        ReportSession.activity();
        ReportSession.init();
        GdtLogSDK gdt = new GdtLogSDK();
        gdt.init(app);
        // Actions logged before this index belong to init and earlier work and are left out of the
        // comparison.
        int before = GDTAction.actions().size();

        gdt.signUp(true);
        gdt.signUp(false);
        SdCardStore.getInstance().getStartGameTime();
        // Trace: the non-counted buy of 100 sends nothing, 600 is the first counted purchase, and
        // 700 is dropped by the buy limit. After gdtBuyNum is reset to 0 and the start time is
        // moved back 86400 seconds, 800 is dropped as past the first day. With the start time set
        // to now again, 900 is sent.
        gdt.buy(false, 100);
        gdt.buy(true, 600);
        gdt.buy(true, 700);
        SdCardStore.getInstance().saveData("gdtBuyNum", 0);
        SdCardStore.getInstance().saveData("startGameTime", String.valueOf(TimeUtil.unixTime() - 86400));
        gdt.buy(true, 800);
        SdCardStore.getInstance().saveData("startGameTime", TimeUtil.unixTimeString());
        gdt.buy(true, 900);

        List<String> actions = GDTAction.actions().subList(before, GDTAction.actions().size());
        // The regex reduces each purchase entry to its value. The list therefore reads START_APP,
        // REGISTER, 600, 900, with REGISTER present once for the two sign-ups.
        assertEquals("[logAction START_APP, logAction REGISTER, 600, 900]",
                actions.toString().replaceAll("logAction PURCHASE \\{\"value\":(\\d+)[^}]*}", "$1"));
    }
}
