package prj.iyinghun.platform.sdk.realname;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Waiting for the main thread, and reading and pressing what a dialog shows. */
public final class Ui {

    /** Runs the main thread's tasks until done holds (replies of the server stand-in arrive there). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The visible text of a dialog, its views' texts joined by '|'. */
    public static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out, null);
        return out.toString();
    }

    /** Presses the visible view of a dialog that reads label. */
    public static void press(Dialog dialog, String label) {
        View[] found = new View[1];
        collect(dialog.getWindow().getDecorView(), new StringBuilder(), v -> {
            if (found[0] == null && label.equals(((TextView) v).getText().toString())) found[0] = v;
        });
        assertNotNull("no " + label + " in " + texts(dialog), found[0]);
        found[0].performClick();
    }

    private static void collect(View view, StringBuilder out, java.util.function.Consumer<View> each) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(((TextView) view).getText()).append('|');
            if (each != null) each.accept(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out, each);
            }
        }
    }
}
