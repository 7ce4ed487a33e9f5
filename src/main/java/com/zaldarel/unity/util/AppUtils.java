/*
 * Reads the package name from UnityPlayer.currentActivity, which must be set before this is
 * called.
 */
package com.zaldarel.unity.util;

import com.unity3d.player.UnityPlayer;

public class AppUtils {

    public static String getAndroidAppPackageName() {
        return UnityPlayer.currentActivity.getPackageName();
    }
}
