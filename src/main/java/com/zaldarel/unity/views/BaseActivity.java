package com.zaldarel.unity.views;

import android.app.Activity;

public class BaseActivity extends Activity {

    private Downloader downloader;

    public void setDownloader(Downloader downloader) {
        if (this.downloader != null) {
            this.downloader.release();
        }
        this.downloader = downloader;
    }

    @Override
    protected void onDestroy() {
        setDownloader(null);
        super.onDestroy();
    }
}
