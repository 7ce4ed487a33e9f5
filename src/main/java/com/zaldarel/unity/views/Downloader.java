/*
 * Queues an APK download with the system DownloadManager, waits for its completion broadcast, then
 * opens the file with an install intent. downloadAPK must run first to set the id and register the
 * receiver. release detaches the receiver, and BaseActivity calls it on destroy.
 */
package com.zaldarel.unity.views;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

/**
 * 通过系统 DownloadManager 下载 APK，下载完成后调起安装
 */
public class Downloader {

    private static final String APK_MIME = "application/vnd.android.package-archive";

    private final Context context;
    private final Activity activity;
    /**
     * Stays -1 until a download is enqueued; the receiver compares incoming broadcasts against it.
     */
    private long downloadId = -1;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Completion broadcasts for other downloads carry other ids and are ignored.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                install();
            }
        }
    };

    public Downloader(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void downloadAPK(String url, String fileName, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(title)
                .setMimeType(APK_MIME)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        downloadId = manager().enqueue(request);
        // Registered after enqueue, so downloadId is already set by the time any broadcast can
        // reach the receiver.
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void install() {
        // Unregistering first means a repeated broadcast for the same id cannot start a second
        // install.
        release();
        Uri apk = manager().getUriForDownloadedFile(downloadId);
        // The read-URI grant lets the installer open the content Uri returned by the download
        // manager.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(apk, APK_MIME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * 不再接收下载完成的广播
     */
    public void release() {
        try {
            // Unregistering twice, or before any download, throws IllegalArgumentException. It is
            // swallowed, so release can be called repeatedly.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // 未注册
        }
    }

    private DownloadManager manager() {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
