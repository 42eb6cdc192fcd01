/*
 * Opens an UpRoleMsgPopup centred on an activity's decor view, presses submit once with every
 * field empty and once with all six filled, and prints the latest toast, what OUniApi recorded and
 * whether the popup is still showing.
 */
package com.talroren.clsg.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;

import com.oding.gamesdk.api.OUniApi;
import com.talroren.clsg.R;
import com.talroren.clsg.widget.UpRoleMsgPopup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Shows the role popup over an activity, as a program using it would, fills it in and submits.
 * Run: mvn -q -Pexample test -Dtest=RolePopupExample
 */
@RunWith(RobolectricTestRunner.class)
public class RolePopupExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the popup is built, so the user name is already in place when submit is
        // pressed.
        OUniApi.setUserName("player01");
        UpRoleMsgPopup popup = new UpRoleMsgPopup(activity);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        print("showing " + popup.isShowing());

        print("-- submit with the fields empty");
        popup.getContentView().findViewById(R.id.submit).performClick();
        print("toast \"" + ShadowToast.getTextOfLatestToast() + "\", showing " + popup.isShowing());

        print("-- fill in the six fields and submit");
        type(popup, R.id.serviceid, "s1");
        type(popup, R.id.servicename, "Server One");
        type(popup, R.id.roleid, "r-77");
        type(popup, R.id.rolename, "Knight");
        type(popup, R.id.rolelevel, "12");
        type(popup, R.id.rolectime, "1700000000");
        popup.getContentView().findViewById(R.id.submit).performClick();
        print("OUni got " + OUniApi.getLastRole() + " for " + OUniApi.getRoleUserName());
        print("showing " + popup.isShowing());
        // Advances the main looper's clock by 600 ms, so delayed tasks posted within that time run
        // before the last check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        print("600 ms later, showing " + popup.isShowing());
    }

    /**
     * Sets the text of the EditText with that id inside the popup's content view; the cast fails
     * if the id names another kind of view.
     */
    private static void type(UpRoleMsgPopup popup, int id, String text) {
        ((EditText) popup.getContentView().findViewById(id)).setText(text);
    }

    private static void print(String line) {
        System.out.println("[role popup] " + line);
    }
}
