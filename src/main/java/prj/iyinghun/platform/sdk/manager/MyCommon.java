/*
 * Static helpers shared by the SDK manager code: they build small JSON replies and sign or encode
 * request parameters, read app state, permissions and the signed-in user's real-name data, and
 * compare version strings. The methods keep no state between calls. Several of them return a
 * fallback ("", 2, false or an empty JSON object) instead of throwing when their input or a lookup
 * fails. getSign, hasMustPermission and getRealNameInfo depend on settings held by ChannelManager,
 * SdkInfo and UserInfo.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.AppInfo;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;

public class MyCommon {
    /**
     * Safe to call from any thread: the toast is posted to the main looper, so a background caller
     * never touches the UI directly.
     */
    public static void showText(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public final void run() {
                // The null and empty checks run on the main thread when the post executes, so a
                // bad call only logs an error and shows nothing.
                if (context == null || TextUtils.isEmpty(text)) {
                    Log.e("Toast Error");
                } else {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static JSONObject jsonMsg(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds the payment-style reply with keys msg, yh_order_id, code and class; a null orderId
     * leaves the yh_order_id key out instead of failing.
     */
    public static JSONObject jsonData(String msg, String orderId, int code, String className) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
            json.put("yh_order_id", orderId);
            json.put("code", code);
            json.put("class", className);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    // MD5 of "key=value" pairs in key order, followed by the channel pay sign
    public static String getSign(Map<String, Object> map) {
        // Keys are joined without separators, so {b=2, a=1} becomes "a=1b=2", then the pay sign is
        // appended before hashing.
        String content = "";
        for (String key : new TreeSet<>(map.keySet())) {
            content = content + key + "=" + map.get(key);
        }
        return Cryptography.md5(content + ChannelManager.getInstance().getPaySign());
    }

    /**
     * Returns "" for null or empty input and also if UTF-8 encoding fails.
     */
    public static String percentEncode(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                // URLEncoder writes a space as '+', leaves '*' alone and encodes '~' as %7E, so "a
                // b*~" becomes "a%20b%2A~"; a literal '+' is already %2B, so only spaces are
                // turned into %20.
                return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static Map<String, String> getMapString(Map<String, Object> map) {
        // Every value is turned into text with String.valueOf, so a null value becomes the string
        // "null".
        Map<String, String> hashMap = new HashMap();
        for (String key : new TreeSet<>(map.keySet())) {
            hashMap.put(key, String.valueOf(map.get(key)));
        }
        return hashMap;
    }

    public static String mapJsonString(HashMap<String, Object> map) {
        // A null or empty map yields "" rather than "{}".
        if (map == null || map.size() <= 0) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            for (String key : new TreeSet<>(map.keySet())) {
                // Values are stored as strings, so {n=5} becomes {"n":"5"}.
                json.put(key, String.valueOf(map.get(key)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    // Returns 1 when the active YSDK_URL entry in ysdkconf.ini points to the test environment, otherwise 2
    public static int getYsdkSandBox(Activity activity) {
        // Stays 2 if the asset cannot be opened or read, because the exception skips the scan.
        int sandBox = 2;
        try (InputStream stream = activity.getAssets().open("ysdkconf.ini");
             InputStreamReader inputStreamReader = new InputStreamReader(stream, "UTF-8");
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
            String urlLine = "";
            while (true) {
                String line = bufferedReader.readLine();
                if (line != null) {
                    if (line.contains("YSDK_URL")) {
                        // Lines starting with ';' are skipped, and a later matching line
                        // overwrites an earlier one, so the last active YSDK_URL line decides the
                        // result.
                        if (!line.startsWith(";")) {
                            urlLine = line;
                        }
                    }
                } else {
                    if (urlLine.contains("test")) {
                        sandBox = 1;
                    }
                    return sandBox;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sandBox;
    }

    /**
     * Checks the process list for a process named after the package that has foreground
     * importance; a missing ActivityManager, a null list or any exception gives false.
     */
    public static boolean isAppOnForeground(Activity activity) {
        try {
            ActivityManager activityManager = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = activity.getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager != null ? activityManager.getRunningAppProcesses() : null;
            if (runningAppProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                // Only foreground importance counts; a process that is only visible, or is running
                // a foreground service, returns false.
                if (runningAppProcessInfo.processName.equals(packageName) && runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isAppOnForeground2(Activity activity) {
        // Looks only at the single top task and compares the package of its top activity with this
        // app's package.
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        return !runningTasks.isEmpty() && runningTasks.get(0).topActivity.getPackageName().equals(activity.getPackageName());
    }

    public static boolean isWeixinAvilible(Context context) {
        // Only a definite "not_installed" answer gives false; "unknown" and any other answer count
        // as available.
        switch (AppInfo.isInstalledApp(context, "com.tencent.mm")) {
            case "not_installed":
                return false;
            case "installed":
            case "unknown":
            default:
                return true;
        }
    }

    public static String getJsonDataValue(String json, String key) {
        String value = "";
        try {
            JSONObject object = new JSONObject(json);
            // Malformed JSON or a missing key both give "".
            return object.has(key) ? object.optString(key, value) : value;
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Builds the real-name JSON only when UserInfo reports that the data was updated; otherwise,
     * or if reading it throws, returns "".
     */
    public static String getRealNameInfo() {
        String result = "";
        String isRealName = "0";
        try {
            String idCard = UserInfo.getInstance().getChannelRealNameInfo().getIdCard();
            String real_name = UserInfo.getInstance().getChannelRealNameInfo().getReal_name();
            String age = UserInfo.getInstance().getChannelRealNameInfo().getAge();
            String isAdult = UserInfo.getInstance().getChannelRealNameInfo().getIsAdult();
            if (UserInfo.getInstance().getChannelRealNameInfo().isRealName()) {
                // isRealName is sent as the string "1" or "0", not as a boolean.
                isRealName = "1";
            }
            if (UserInfo.getInstance().isUpdateRealName()) {
                Log.d("update ChannelRealNameInfo , isUpdateRealName : false");
                JSONObject json = new JSONObject();
                json.put("isRealName", isRealName);
                json.put("idCard", idCard);
                json.put("name", real_name);
                json.put("age", age);
                json.put("isAdult", isAdult);
                return json.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True only when every permission in the SDK's JSON permission config is granted; an empty
     * array gives true, and unparseable config gives false.
     */
    public static boolean hasMustPermission(Context context) {
        boolean res = false;
        JSONArray permissions;
        try {
            permissions = new JSONArray(SdkInfo.getInstance().getPermissionConfig(context));
            for (int i = 0; i < permissions.length(); i = i +1 ) {
                if (ContextCompat.checkSelfPermission(context, permissions.get(i).toString()) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permission granted : " + permissions.get(i).toString());
                    // Stops at the first permission that is not granted, so the others are never
                    // checked.
                    return res;
                }
            }
            res = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    // Compares dot-separated numeric versions; returns 1, -1 or 0
    public static int compareVersion(String version1, String version2) {
        // Every dot-separated part must parse as an int, or NumberFormatException propagates to
        // the caller; equal strings return before any parsing.
        if (version1.equals(version2)) {
            return 0;
        }
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        int min = Math.min(parts1.length, parts2.length);
        int diff = 0;
        int index = 0;
        // Stops at the first differing part, and index is left pointing at it; for "1.10" against
        // "1.9", diff is 10 - 9 = 1, so the result is 1.
        while (index < min && (diff = Integer.parseInt(parts1[index]) - Integer.parseInt(parts2[index])) == 0) {
            index = index+1;
        }
        if (diff != 0) {
            return diff > 0 ? 1 : -1;
        } else {
            // The shared prefix is equal, so the longer version wins only if one of its extra
            // parts is above zero: "1.2.0" against "1.2" returns 0, while "1.2.1" against "1.2"
            // returns 1.
            int j;
            for (j = index;
                 j < parts1.length; j = j+1) {
                if (Integer.parseInt(parts1[j]) > 0) {
                    return 1;
                }
            }
            for (;
                 index < parts2.length; index = index+1) {
                if (Integer.parseInt(parts2[index]) > 0) {
                    return -1;
                }
            }
            return 0;
        }
    }
}
