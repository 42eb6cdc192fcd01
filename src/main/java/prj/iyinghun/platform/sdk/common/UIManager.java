package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Resources looked up by name, so that SDK code does not depend on the game's R class. Images named
 * "*.png" come from the assets folder {@value #IMAGE_ASSETS}.
 */
public class UIManager {

    private static final String IMAGE_ASSETS = "yhsdk/images/";

    public static int getLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getID(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static Drawable getDrawableImg(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(IMAGE_ASSETS + fileName)) {
            return Drawable.createFromStream(in, fileName);
        } catch (Exception e) {
            Log.e("getDrawableImg " + fileName + " : " + e);
            return null;
        }
    }
}
