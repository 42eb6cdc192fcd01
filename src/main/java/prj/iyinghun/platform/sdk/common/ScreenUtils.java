/*
 * Reads screen facts from an activity's resources: its pixel size as text and whether it is in
 * landscape.
 */
package prj.iyinghun.platform.sdk.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /** "width*height" in pixels, of the activity's display or else of the system's. */
    public static String getScreen(Activity activity) {
        // A null activity falls back to the system display metrics, so a 1080 by 2400 display
        // gives "1080*2400".
        DisplayMetrics metrics = activity != null ? activity.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * Needs a non-null activity, since its resources are read directly.
     */
    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
