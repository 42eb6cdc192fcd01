package com.qq.gdt.action;

import android.util.Log;

/**
 * Stand-in for the GDT SDK's game-event helpers (see GDTAction): it logs each call.
 */
public class ActionUtils {

    public static void onLogin(String type, boolean success) {
        Log.d(GDTAction.TAG, "onLogin " + type + " " + success);
    }

    public static void onCreateRole(String roleName) {
        Log.d(GDTAction.TAG, "onCreateRole " + roleName);
    }

    public static void onUpdateLevel(int level) {
        Log.d(GDTAction.TAG, "onUpdateLevel " + level);
    }
}
