/*
 * Shows UpRoleMsgPopup over a Robolectric activity, types into its fields by view id and presses
 * submit three times. The first two presses, with an empty creation time and then a level too big
 * for an int, must toast the prompt, report no role and keep the popup open. The third must report
 * the role through OUniApi under the current user name with submit type 2, then close the popup
 * after 600 ms of main-looper time.
 */
package com.talroren.clsg.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;

import com.oding.gamesdk.api.OUniApi;
import com.oding.gamesdk.model.params.OUniRoleInfo;
import com.talroren.clsg.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The role popup shown over an activity, filled in and submitted. */
@RunWith(RobolectricTestRunner.class)
public class UpRoleMsgPopupTest {

    /**
     * Looks the field up in the popup's own content view rather than the activity's.
     */
    private static void type(UpRoleMsgPopup popup, int id, String text) {
        ((EditText) popup.getContentView().findViewById(id)).setText(text);
    }

    @Test
    public void submitReportsTheRoleAndClosesAfter600msButNotWithAnEmptyFieldOrABadLevel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OUniApi.setUserName("player01");
        // Called with nulls before any submit; the checks below expect getLastRole to stay null
        // until a valid submit.
        OUniApi.setUserGameRole(activity, null, null);
        UpRoleMsgPopup popup = new UpRoleMsgPopup(activity);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        type(popup, R.id.serviceid, "s1");
        type(popup, R.id.servicename, "Server One");
        type(popup, R.id.roleid, "r-77");
        type(popup, R.id.rolename, "Knight");
        type(popup, R.id.rolelevel, "12");

        popup.getContentView().findViewById(R.id.submit).performClick(); // creation time still empty
        assertEquals("输入内容", ShadowToast.getTextOfLatestToast());
        assertNull(OUniApi.getLastRole());
        // A full second passes and the popup is still showing, so a rejected submit schedules no
        // close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(popup.isShowing());

        type(popup, R.id.rolectime, "1700000000");
        type(popup, R.id.rolelevel, "99999999999"); // more than an int holds
        // Clearing the earlier toast makes the next check see only a toast from this press.
        ShadowToast.reset();
        popup.getContentView().findViewById(R.id.submit).performClick();
        assertEquals("输入内容", ShadowToast.getTextOfLatestToast());
        assertNull(OUniApi.getLastRole());
        assertTrue(popup.isShowing());

        type(popup, R.id.rolelevel, "12");
        popup.getContentView().findViewById(R.id.submit).performClick();
        OUniRoleInfo role = OUniApi.getLastRole();
        assertEquals("player01", OUniApi.getRoleUserName());
        assertEquals("r-77", role.getRoleId());
        assertEquals("Knight", role.getRolename());
        assertEquals("s1", role.getServiceId());
        assertEquals("Server One", role.getServiceName());
        assertEquals(12, role.getRoleLevel());
        assertEquals(2, role.getSubmitType());
        // At 599 ms it is still open; one more millisecond reaches 600 and it closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertTrue(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(popup.isShowing());
    }
}
