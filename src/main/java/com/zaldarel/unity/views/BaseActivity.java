/*
 * Activity that owns at most one Downloader and releases it when the activity is destroyed.
 */
package com.zaldarel.unity.views;

import android.app.Activity;

public class BaseActivity extends Activity {

    private Downloader downloader;

    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the download receiver before the activity is torn down; if no downloader was
        // set, this step is skipped.
        if (downloader != null) {
            downloader.release();
            downloader = null;
        }
        super.onDestroy();
    }
}
