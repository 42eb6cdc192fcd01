package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent GDT user-action SDK (an ad service, not part of this build): it logs
 * each call; nothing leaves the machine.
 */
public class GDTAction {

    static final String TAG = "GDTAction";

    public static void init(Context context, String userActionSetId, String appSecretKey, String channel) {
        Log.d(TAG, "init " + userActionSetId + " channel " + channel);
    }

    public static void setUserUniqueId(String userId) {
        Log.d(TAG, "setUserUniqueId " + userId);
    }

    public static void logAction(String actionType) {
        Log.d(TAG, "logAction " + actionType);
    }

    public static void logAction(String actionType, JSONObject properties) {
        Log.d(TAG, "logAction " + actionType + " " + properties);
    }
}
