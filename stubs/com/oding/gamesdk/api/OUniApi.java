// Stand-in for the OUni SDK (com.oding.gamesdk), which can't be had here; written from its callers.
package com.oding.gamesdk.api;

import android.content.Context;

import com.oding.gamesdk.model.params.OUniRoleInfo;

/** Keeps the signed-in user name and the last game role reported for it. */
public class OUniApi {
    private static String userName;
    private static String roleUserName;
    private static OUniRoleInfo lastRole;

    /** Sets the signed-in user (what a sign-in would leave). */
    public static void setUserName(String name) {
        userName = name;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserGameRole(Context context, String userName, OUniRoleInfo roleInfo) {
        roleUserName = userName;
        lastRole = roleInfo;
    }

    /** The user name the last role was reported for. */
    public static String getRoleUserName() {
        return roleUserName;
    }

    public static OUniRoleInfo getLastRole() {
        return lastRole;
    }
}
