package com.qq.gdt.action;

/**
 * Stand-in for the GDT SDK's game-event helpers (see GDTAction): it logs and keeps each call.
 */
public class ActionUtils {

    public static void onLogin(String type, boolean success) {
        GDTAction.keep("onLogin " + type + " " + success);
    }

    public static void onCreateRole(String roleName) {
        GDTAction.keep("onCreateRole " + roleName);
    }

    public static void onUpdateLevel(int level) {
        GDTAction.keep("onUpdateLevel " + level);
    }
}
