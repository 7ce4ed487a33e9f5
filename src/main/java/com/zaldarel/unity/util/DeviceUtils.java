/*
 * Reads ANDROID_ID through the current Unity activity's content resolver, so
 * UnityPlayer.currentActivity must be set first.
 */
package com.zaldarel.unity.util;

import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

public class DeviceUtils {

    public static String getAndroidID() {
        return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
