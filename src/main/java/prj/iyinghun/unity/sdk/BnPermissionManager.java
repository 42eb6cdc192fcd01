/*
 * Builds lists of Android runtime-permission names and filters the app's manifest against them.
 * getRunPermissions fills a static list once and hands back that same list. getAllPermissions uses
 * it to keep only those permissions the package requests that also appear in it. getAllGroup
 * builds a fresh group list on each call. On devices below API 23 (M) both lists stay empty, so
 * getAllPermissions returns an empty list there.
 */
package prj.iyinghun.unity.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class BnPermissionManager {
    /**
     * Shared cache filled by getRunPermissions. Callers receive this very list, so adding to or
     * removing from a returned list changes what later calls see.
     */
    private static List<String> runPermissions = new ArrayList<>();

    /**
     * 获取组列表
     * 仅 Android6.0 及以上版本支持
     */
    public static List<String> getAllGroup() {
        // A new list is built on each call. Below API 23 it is returned empty.
        List<String> pg = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pg.add(Manifest.permission_group.CALENDAR);
            pg.add(Manifest.permission_group.CAMERA);
            pg.add(Manifest.permission_group.CONTACTS);
            pg.add(Manifest.permission_group.LOCATION);
            pg.add(Manifest.permission_group.MICROPHONE);
            pg.add(Manifest.permission_group.PHONE);
            pg.add(Manifest.permission_group.SENSORS);
            pg.add(Manifest.permission_group.SMS);
            pg.add(Manifest.permission_group.STORAGE);
        }
        return pg;
    }

    /**
     * 获取需要运行授权的权限列表
     * 主要是敏感权限
     * 仅 Android6.0 及以上版本支持
     */
    public static List<String> getRunPermissions() {
        // Returns the cached list once it holds entries. Below API 23 nothing is ever added, so
        // each call falls through and returns the same empty list.
        if (runPermissions != null && runPermissions.size() > 0) {
            return runPermissions;
        }

        // The list is filled only on API 23 and above. getAllPermissions only tests membership
        // with contains, so the order of entries does not matter there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            runPermissions.add(Manifest.permission.READ_CALENDAR);
            runPermissions.add(Manifest.permission.WRITE_CALENDAR);
            runPermissions.add(Manifest.permission.CAMERA);
            runPermissions.add(Manifest.permission.READ_CONTACTS);
            runPermissions.add(Manifest.permission.WRITE_CONTACTS);
            runPermissions.add(Manifest.permission.GET_ACCOUNTS);
            runPermissions.add(Manifest.permission.RECORD_AUDIO);
            runPermissions.add(Manifest.permission.READ_PHONE_STATE);
            runPermissions.add(Manifest.permission.CALL_PHONE);
            runPermissions.add(Manifest.permission.READ_CALL_LOG);
            runPermissions.add(Manifest.permission.WRITE_CALL_LOG);
            runPermissions.add(Manifest.permission.ADD_VOICEMAIL);
            runPermissions.add(Manifest.permission.USE_SIP);
            runPermissions.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
            runPermissions.add(Manifest.permission.BODY_SENSORS);
            runPermissions.add(Manifest.permission.SEND_SMS);
            runPermissions.add(Manifest.permission.RECEIVE_SMS);
            runPermissions.add(Manifest.permission.READ_SMS);
            runPermissions.add(Manifest.permission.RECEIVE_WAP_PUSH);
            runPermissions.add(Manifest.permission.RECEIVE_MMS);
            runPermissions.add("android.permission.READ_CELL_BROADCASTS");
            runPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            runPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return runPermissions;
    }

    public static List<String> getAllPermissions(Context context) {
        List<String> permissionList = new ArrayList<>();
        try {
            // GET_PERMISSIONS is the flag that makes the package manager fill requestedPermissions
            // from the manifest.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            List<String> needPermissionList = BnPermissionManager.getRunPermissions();
            // The result keeps manifest order. Example on API 23+: the manifest requests INTERNET,
            // CAMERA and READ_PHONE_STATE. INTERNET is not in the runtime list, so the result is
            // [CAMERA, READ_PHONE_STATE].
            for (int i = 0; i < permissions.length; i++) {
                if (needPermissionList.contains(permissions[i])) {
                    permissionList.add(permissions[i]);
                }
            }
        } catch (Exception e) {
            // Any failure ends here, including a null requestedPermissions array when the package
            // declares none. The method then returns what was collected so far, usually an empty
            // list.
            e.printStackTrace();
        }
        return permissionList;
    }

}
