/*
 * Returns the device IMEI, or an empty string when it cannot be read.
 */
package com.zaldarel.unity.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

public class PhoneUtils {

    /**
     * The lint check is suppressed because the permission is checked by hand just below.
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI() {
        try {
            Activity activity = UnityPlayer.currentActivity;
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can itself return null, and that null is returned unchanged.
            return tm.getDeviceId();
        } catch (Exception e) {
            // Any exception becomes an empty string. This includes a null current activity and the
            // SecurityException newer Android versions throw from getDeviceId.
            return "";
        }
    }
}
