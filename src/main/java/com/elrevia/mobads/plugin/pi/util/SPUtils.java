/*
 * Wraps a private SharedPreferences file, named by the caller, for strings only. Each getInstance
 * call opens the file through the SDK context and returns a new wrapper.
 */
package com.elrevia.mobads.plugin.pi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;

public class SPUtils {

    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(SCAdSdkImpl.Holder.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key) {
        // A missing key reads as an empty string.
        return sp.getString(key, "");
    }

    public void put(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        sp.edit().putString(key, value).apply();
    }
}
