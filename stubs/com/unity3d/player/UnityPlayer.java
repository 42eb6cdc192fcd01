package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer (the engine is not part of this build): it holds the
 * game's activity, prints each UnitySendMessage as "object.method message" and keeps the messages
 * so that a host driver can read them.
 */
public class UnityPlayer {

    public static Activity currentActivity;

    private static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        System.out.println(line);
        synchronized (messages) {
            messages.add(line);
        }
    }

    /** The messages sent so far, oldest first, each as "object.method message". */
    public static List<String> messages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
}
