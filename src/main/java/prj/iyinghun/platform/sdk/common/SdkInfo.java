/*
 * Reads the game's SDK settings from a JSON asset and from the app manifest's meta-data. Every
 * getter goes through config(), which reads and parses the asset on first use and keeps the parsed
 * object, so later calls reuse it whatever Context they pass. Each getter names one key and a
 * default, so an absent key never throws. When no Context is given, the application's static
 * context is used instead.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Application;

/**
 * The game's SDK settings: the asset {@value #CONFIG_ASSET} (ids, keys, switches, permission lists)
 * and the manifest meta-data ("channel xml"). Missing values read as "" (lists as "[]").
 */
public class SdkInfo {

    private static final String CONFIG_ASSET = "yhsdk/config/sdk_config.json";
    private static final SdkInfo instance = new SdkInfo();

    /**
     * Parsed asset, null until the first successful parse; a failed parse leaves it null so the
     * next call tries again.
     */
    private JSONObject config;

    public static SdkInfo getInstance() {
        return instance;
    }

    /**
     * Static, yet it reads through the same cached instance as the getters.
     */
    public static boolean isDebugEnable(Context context) {
        return instance.config(context).optBoolean("DEBUG", false);
    }

    public String getGameID(Context context) {
        return config(context).optString("GAME_ID", "");
    }

    public String getChannelId(Context context) {
        return config(context).optString("CHANNEL_ID", "");
    }

    public String getAppID(Context context) {
        return config(context).optString("APP_ID", "");
    }

    public String getPaySign(Context context) {
        return config(context).optString("PAY_SIGN", "");
    }

    public String getBnAppKey(Context context) {
        return config(context).optString("BN_APP_KEY", "");
    }

    public String getBnAppID(Context context) {
        return config(context).optString("BN_APP_ID", "");
    }

    public String getJHChannel(Context context) {
        return config(context).optString("JH_CHANNEL", "");
    }

    public boolean getIsGdtSdk(Context context) {
        return config(context).optBoolean("IS_GDT_SDK", false);
    }

    public String getConfig(Context context) {
        return config(context).optString("CONFIG", "");
    }

    public String getSDKConfig(Context context) {
        return config(context).optString("SDK_CONFIG", "");
    }

    public String getPermissionConfig(Context context) {
        return config(context).optString("PERMISSION", "[]");
    }

    public String getGamePermissionConfig(Context context) {
        return config(context).optString("GAME_PERMISSION", "[]");
    }

    public String getBn3xConfig(Context context) {
        return config(context).optString("BN3X_CONFIG", "");
    }

    /** The manifest meta-data value of key, or "". */
    public String getChannelXml(Context context, String key) {
        try {
            Context ctx = context != null ? context : YH_Application.context;
            // GET_META_DATA is required, since without it metaData comes back null; any lookup
            // failure, such as an unknown package name, is logged and yields "".
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get(key) != null) {
                // toString lets number and boolean meta-data values come back as text as well.
                return ai.metaData.get(key).toString();
            }
        } catch (Exception e) {
            Log.e("getChannelXml " + key + " : " + e);
        }
        return "";
    }

    /** The text of an asset file, or "". */
    public String getAccessConfig(Context context, String assetPath) {
        Context ctx = context != null ? context : YH_Application.context;
        try (InputStream in = ctx.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read returns -1 at end of stream; the bytes are decoded
            // as UTF-8 only once at the end, so a multi-byte character split across two chunks
            // stays intact.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("getAccessConfig " + assetPath + " : " + e);
            // A missing asset or read error returns "", which config() then fails to parse as
            // JSON.
            return "";
        }
    }

    /**
     * Synchronized so that concurrent first calls parse the asset only once.
     */
    private synchronized JSONObject config(Context context) {
        if (config == null) {
            String text = getAccessConfig(context, CONFIG_ASSET);
            try {
                config = new JSONObject(text);
            } catch (Exception e) {
                Log.e("sdk config unreadable : " + e);
                // An empty object is returned without being cached, so every getter falls back to
                // its default and a later call reads the asset again.
                return new JSONObject();
            }
        }
        return config;
    }
}
