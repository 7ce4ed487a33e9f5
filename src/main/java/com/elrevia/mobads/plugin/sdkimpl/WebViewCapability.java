/*
 * Probes for the class by name. Catching Throwable also covers linkage errors, so any failure to
 * load the class counts as unsupported.
 */
package com.elrevia.mobads.plugin.sdkimpl;

/**
 * Whether the X5 web view SDK is on the class path.
 */
public class WebViewCapability {

    private static final String X5_WEB_VIEW = "com.tencent.smtt.sdk.WebView";

    public static boolean isX5Supported() {
        try {
            Class.forName(X5_WEB_VIEW);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns the same result as isX5Supported.
     */
    public static boolean isX5Enabled() {
        return isX5Supported();
    }
}
