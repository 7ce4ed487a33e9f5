/*
 * Reads the current display size in pixels from the SDK context's resources, fresh on each call
 * rather than from a cache.
 */
package com.elrevia.mobads.plugin.pi.util;

import android.util.DisplayMetrics;

import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;

public class ScreenUtils {

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    private static DisplayMetrics metrics() {
        return SCAdSdkImpl.Holder.getInstance().getContext().getResources().getDisplayMetrics();
    }
}
