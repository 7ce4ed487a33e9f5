/*
 * Collects the device and app fields sent with ad requests, plus the User-Agent header. Everything
 * is read through the SDK singleton's context, so SCAdSdkImpl.init must have run first.
 */
package com.elrevia.mobads.plugin.pi.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebSettings;

import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Common params and headers of the ad SDK's requests, read from the SDK's context.
 */
public class ApiUtil {

    /**
     * Returns a new mutable map on each call, so a caller can add its own fields without affecting
     * other requests.
     */
    public static Map<String, String> getAdApiCommonParams() {
        Context context = SCAdSdkImpl.Holder.getInstance().getContext();
        Map<String, String> params = new HashMap<>();
        params.put("pkg", context.getPackageName());
        // If the package lookup fails, appVersion is an empty string and the other fields are
        // still collected.
        try {
            params.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            params.put("appVersion", "");
        }
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        params.put("brand", Build.BRAND);
        params.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return params;
    }

    /**
     * Gives the same fields as getAdApiCommonParams, in a new map each call.
     */
    public static Map<String, String> getTrackUrlCommonParams() {
        return getAdApiCommonParams();
    }

    public static Map<String, String> commonHeader() {
        Map<String, String> header = new HashMap<>();
        String userAgent;
        // getDefaultUserAgent can throw where no WebView is available. The fallback is the JVM's
        // http.agent property, which is null when that property is unset.
        try {
            userAgent = WebSettings.getDefaultUserAgent(SCAdSdkImpl.Holder.getInstance().getContext());
        } catch (Exception e) {
            userAgent = System.getProperty("http.agent");
        }
        header.put("User-Agent", userAgent);
        return header;
    }
}
