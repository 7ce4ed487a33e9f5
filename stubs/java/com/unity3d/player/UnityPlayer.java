/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer, which only the Unity host has.
 * The host sets currentActivity; UnitySendMessage writes the message to the log in place of
 * handing it to a C# script.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
