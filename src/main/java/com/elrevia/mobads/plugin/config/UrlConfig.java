/*
 * Holds the process-wide service URL set, ProductUrl by default. setUrls ignores null, so getUrls
 * never returns null.
 */
package com.elrevia.mobads.plugin.config;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

public final class UrlConfig {

    private static Urls urls = new ProductUrl();

    @NonNull
    public static Urls getUrls() {
        return urls;
    }

    @VisibleForTesting
    public static void setUrls(Urls urls) {
        if (urls == null) return;
        UrlConfig.urls = urls;
    }
}
