package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent GDT user-action SDK (an ad service, not part of this build): it logs
 * each call and keeps it, so a host or a test can read back what it was given; nothing leaves the
 * machine.
 */
public class GDTAction {

    static final String TAG = "GDTAction";

    private static final List<String> actions = Collections.synchronizedList(new ArrayList<>());

    /** Every call so far (this class and ActionUtils), oldest first, as it was logged. */
    public static List<String> actions() {
        synchronized (actions) {
            return new ArrayList<>(actions);
        }
    }

    static void keep(String action) {
        Log.d(TAG, action);
        actions.add(action);
    }

    public static void init(Context context, String userActionSetId, String appSecretKey, String channel) {
        keep("init " + userActionSetId + " channel " + channel);
    }

    public static void setUserUniqueId(String userId) {
        keep("setUserUniqueId " + userId);
    }

    public static void logAction(String actionType) {
        keep("logAction " + actionType);
    }

    public static void logAction(String actionType, JSONObject properties) {
        keep("logAction " + actionType + " " + properties);
    }
}
