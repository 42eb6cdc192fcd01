/*
 * Runs the runtime-permission flow for the game through a single shared instance.
 * onRequestRunPermission waits 700 ms on the main thread, then merges the game's list, the SDK
 * permission config and sdkPermissionList, and asks the system for any that are not yet granted,
 * using request code 1. The host activity must forward onRequestPermissionsResult and onResume
 * here. If everything is granted, the stored callback receives code 66; if anything is denied, a
 * dialog offers to retry or open the app settings. Opening settings sets isShowConfig, so the next
 * onResume restarts the whole flow with the saved list and callback.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.iapi.ICallback;

public class PermissionManager {
    public static final PermissionManager instance = new PermissionManager();
    /**
     * Set by each onRunPermission call and used later by onRequestPermissionsResult and onResume,
     * so only the most recent caller is notified.
     */
    private ICallback callback;
    /**
     * Set only when the user leaves for the settings screen, and cleared by the next onResume.
     */
    private boolean isShowConfig = false;
    /**
     * The merged list from the last run, kept so onResume can request the same set again.
     */
    private List<String> requesPermissionLists = new ArrayList();
    /**
     * Collects the permissions that were not granted; it is not cleared between runs, and an entry
     * is never added twice.
     */
    private List<String> permissionLists = new ArrayList();
    /**
     * Extra permissions always merged into the request; it starts empty.
     */
    private String[] sdkPermissionList = new String[0];

    public static PermissionManager getInstance() {
        return instance;
    }

    public void onRequestRunPermission(final Activity activity, final List<String> list, final ICallback callback) {
        try {
            // The run is delayed 700 ms on the main looper, so the caller returns right away and
            // the result only arrives later through the callback.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    onRunPermission(activity, list, callback);
                }
            }, 700);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRunPermission(Activity activity, List<String> list, ICallback callback) {
        Log.d("PermissionManager onRequestRunPermission start , targetSdkVersion = " + activity.getApplicationInfo().targetSdkVersion);
        // Apps that target API levels below 23 skip the runtime checks and succeed right away.
        if (activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            Log.d("PermissionManager SDK API < 23 , onRequestRunPermission Success");
            callback.onFinished(66, MyCommon.jsonMsg("权限申请成功"));
            return;
        }
        List<String> permissions;
        if (list == null || list.size() <= 0) {
            Log.d("PermissionManager onRequestRunPermission , game permissions is null or size is 0");
            // When the game passes a non-empty list, that same list object receives the added
            // entries below.
            permissions = new ArrayList();
        } else {
            permissions = list;
        }
        try {
            String permissionConfig = SdkInfo.getInstance().getPermissionConfig(activity);
            Log.d("PermissionManager , SDK Permission : " + permissionConfig);
            JSONArray configPermissions = new JSONArray(permissionConfig);
            // Adds the config's permissions without duplicates; if the config does not parse, the
            // game's own list is used unchanged.
            for (int i = 0; i < configPermissions.length(); i = i +1 ) {
                if (!permissions.contains(configPermissions.get(i).toString())) {
                    permissions.add(configPermissions.get(i).toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (String permission : sdkPermissionList) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        this.callback = callback;
        this.requesPermissionLists = permissions;
        Log.d("PermissionManager onRequestRunPermission , requesPermissionLists : " + this.requesPermissionLists.toString());
        for (String permission : permissions) {
            // Only permissions that are not yet granted are queued for the system dialog.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED && !permissionLists.contains(permission)) {
                permissionLists.add(permission);
            }
        }
        if (permissionLists.size() > 0) {
            // The answer arrives asynchronously in onRequestPermissionsResult, which matches it on
            // request code 1.
            ActivityCompat.requestPermissions(activity, permissionLists.toArray(new String[permissionLists.size()]), 1);
            return;
        }
        Log.d("PermissionManager onRequestRunPermission Success");
        callback.onFinished(66, MyCommon.jsonMsg("权限申请成功"));
    }

    // Re-requests permissions after the user returns from the app settings screen
    public void onResume(Activity activity) {
        Log.d("PermissionManager onResume");
        if (this.isShowConfig) {
            Log.d("PermissionManager onResume , isShowConfig = true");
            this.isShowConfig = false;
            this.onRequestRunPermission(activity, this.requesPermissionLists, this.callback);
        }
    }

    /**
     * Only request code 1 is handled; any other code, or an empty result array (as Android reports
     * an interrupted request), returns without calling the callback.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("PermissionManager onRequestPermissionsResult start , requestCode : " + requestCode + " , permissions : " + Arrays.toString(permissions) + " , grantResults : " + Arrays.toString(grantResults));
        List<String> denied;
        int i;
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    denied = new ArrayList();
                    i = 0;
                    while (i < grantResults.length) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            // grantResults and permissions are parallel arrays, so each result
                            // index names its permission.
                            denied.add(permissions[i]);
                        }
                        i = i+1;
                    }
                    if (denied.isEmpty()) {
                        Log.d("PermissionManager onRequestPermissionsResult Success");
                        this.callback.onFinished(66, MyCommon.jsonMsg("权限申请成功"));
                        return;
                    }
                    // Any denial opens the retry dialog, and success is reported only after a
                    // later round grants every permission.
                    requestFail(activity, denied);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void requestFail(final Activity activity, final List<String> list) {
        Log.d("PermissionManager requestFail , permissions : " + list.toString());
        // The dialog is not cancelable, so the user can only retry or open settings, and the
        // callback hears nothing until every permission is granted.
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setTitle("获取权限失败").setMessage("由于游戏需要使用到某些权限, 需同意打开全部权限才能进行游戏, 可前往设置界面 打开相关权限 或 尝试重新获取").setPositiveButton("重新获取", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // Asks again for only the permissions that were denied, still with request code 1,
                // so the result comes back through the same handler.
                ActivityCompat.requestPermissions(activity, list.toArray(new String[list.size()]), 1);
            }
        }).setNegativeButton("前往设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                // Set after the settings screen is started, so onResume can tell that the user is
                // coming back from it.
                isShowConfig = true;
            }
        }).create().show();
    }
}
