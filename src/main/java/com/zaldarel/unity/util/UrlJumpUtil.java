/*
 * Routes a URL string. If the last path segment ends in ".apk", the file is downloaded through
 * Downloader once storage permission is granted; other http or https URLs open in
 * NormalWebViewActivity. Two helpers open fixed server pages, the withdraw page and the privacy
 * page, in the same web view.
 */
package com.zaldarel.unity.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zaldarel.unity.activity.NormalWebViewActivity;
import com.zaldarel.unity.views.BaseActivity;
import com.zaldarel.unity.views.Downloader;

import java.util.Date;
import java.util.List;

public class UrlJumpUtil {

    public static void openUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Uri uri = Uri.parse(url);
        // The suffix check is case-sensitive, so a name ending in ".APK" falls through to
        // openNormalUrl.
        if (null != uri.getLastPathSegment() && uri.getLastPathSegment().endsWith(".apk")) {//判断是否apk
            if (ContextCompat.checkSelfPermission(activity,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // When permission is missing, only the request is made. The download does not
                // start, so the user must trigger the link again after granting. Request code 333
                // identifies this request.
                ActivityCompat.requestPermissions(activity,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        333);
            } else {
                Toast.makeText(activity, "正在准备下载安装包...", Toast.LENGTH_SHORT).show();
                // On a BaseActivity host the downloader is also stored on the activity.
                Downloader downloader = new Downloader(activity, activity);
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).setDownloader(downloader);
                }

                // The last path segment serves as both the second and third arguments.
                downloader.downloadAPK(url,
                        uri.getLastPathSegment(),
                        uri.getLastPathSegment());

            }
            return;
        }
        openNormalUrl(activity, url);
    }


    public static void openNormalUrl(Context context, String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // URLs without a scheme, such as relative paths, are ignored.
        if (scheme == null) {
            return;
        }

        if (scheme.equalsIgnoreCase("memila")) {
            List<String> pathSegments = uri.getPathSegments();
            String authority = uri.getAuthority();
            String param = ((pathSegments == null || pathSegments.size() <= 0)) ? "" : pathSegments.get(pathSegments.size() - 1);
            if (authority.equals("article")) {
                if (TextUtils.isEmpty(param)) {
                    return;
                }
            } else {
                return;
            }
        } else if (url.startsWith("http") || url.startsWith("https")) {
            // startsWith("http") already matches https URLs, so the second test never changes the
            // outcome.
            NormalWebViewActivity.open(context, url);
        }
    }

    public static void openWithdrawPage(Activity activity){
        // The millisecond timestamp makes every URL distinct, so a cached copy of the page is not
        // reused.
        String url = "https://withdraw.example/app/index.html" + "?rand=" + new Date().getTime();
        NormalWebViewActivity.open(activity,url);
    }

    public static void openPravicy(Activity activity){
       // app_code is the package name, so the server can return the privacy page for this
       // particular app.
       String url = "https://server.example/api/app/home/privacy.service?app_code="+ AppUtils.getAndroidAppPackageName();
       Log.d("p_url",url);
       NormalWebViewActivity.open(activity,url);
    }

}
