/*
 * Stand-in for the UMeng share SDK (com.umeng.socialize), which no registry serves: an image resource.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    /**
     * The resource is dropped here, unlike the real UMImage, which builds a shareable image from
     * it.
     */
    public UMImage(Context context, int resId) {
    }
}
