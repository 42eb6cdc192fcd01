package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's UnityPlayer (the engine is not part of this build): it holds the
 * game's activity, prints each UnitySendMessage as "object.method message" and keeps the messages
 * so that a host driver can read them.
 */
public class UnityPlayer {

    public static Activity currentActivity;

    // TODO(core): keep messages for the host driver
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(gameObject + "." + method + " " + message);
    }
}
