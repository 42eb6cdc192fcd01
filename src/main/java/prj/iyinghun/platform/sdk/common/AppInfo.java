/*
 * Reports the game's own package and version facts, and whether another package is installed.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.YH_Application;

public class AppInfo {

    /** Package, version name and version code of the game ("" for a value the manifest lacks). */
    public static HashMap<String, String> getAppInfo() {
        HashMap<String, String> map = new HashMap<>();
        // Uses the context stored by YH_Application.onCreate, so this only works once that has
        // run.
        Context context = YH_Application.context;
        map.put("package_name", ApkInfo.getApkPackageName(context));
        String versionName = ApkInfo.getApkVersion(context);
        map.put("version_name", versionName == null ? "" : versionName);
        // The version code becomes decimal text, e.g. 120 gives "120".
        map.put("version_code", String.valueOf(ApkInfo.getVersionCode(context)));
        return map;
    }

    /** "installed", "not_installed", or "unknown" when the system can't tell. */
    public static String isInstalledApp(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info != null ? "installed" : "not_installed";
        } catch (PackageManager.NameNotFoundException e) {
            // A package the system does not know throws NameNotFoundException, which reads as not
            // installed; any other exception gives unknown.
            return "not_installed";
        } catch (Exception e) {
            return "unknown";
        }
    }
}
