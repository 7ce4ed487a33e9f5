/*
 * Every check reads Robolectric shadows instead of real UI: the last permission request, the
 * latest dialog and toast, the next started Intent and the DownloadManager queue. The WeChat share
 * depends on the stub ShareAction looking up the WeChat package and on the stub UnityPlayer
 * writing messages to the log. No network server is involved, and each test works on its own fresh
 * activity.
 */
package com.zaldarel.unity.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.zaldarel.unity.activity.NormalWebViewActivity;
import com.zaldarel.unity.views.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Permissions, progress dialog, share, links and downloads, with a BaseActivity as Unity's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlJumpUtilTest {

    private BaseActivity activity;

    @Before
    public void setUp() {
        // A fresh activity each time keeps one test's permission requests and started intents from
        // leaking into another's.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void permissionsAreAskedOnlyWhenNotGranted() {
        // With nothing granted, the first helper is expected to ask only for READ_PHONE_STATE.
        // getLastRequestedPermission keeps only the latest request, so each helper's request is
        // checked right after its call.
        UnityAndroidHelp.checkAndRequestPermission(activity);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        UnityAndroidHelp.checkADRequestPermission(activity);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Grants are made on the application's shadow, so any activity built afterwards sees them.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A new activity is used because the first one still holds its earlier request record; the
        // new one's record starts out null.
        BaseActivity granted = Robolectric.buildActivity(BaseActivity.class).setup().get();
        UnityAndroidHelp.checkAndRequestPermission(granted);
        UnityAndroidHelp.checkADRequestPermission(granted);
        // Null here means neither helper asked for anything once all three permissions were
        // granted.
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void progressDialogShowsItsMessageAndHides() {
        // hideProgressDialog takes no activity, so the helper must keep the dialog it showed. The
        // test checks that this same instance is the one dismissed.
        UnityAndroidHelp.showProgressDialog(activity, "正在加载...");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在加载...", shadowOf(dialog).getMessage());
        UnityAndroidHelp.hideProgressDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareWeixinSucceedsOnlyWithWeChatInstalled() {
        // With no "com.tencent.mm" package installed, the stub ShareAction calls onError, so the
        // failure toast is expected.
        UnityAndroidHelp.shareWeixin(activity, "GameManager");
        assertEquals("分享失败,请稍后重试", ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a PackageInfo for the WeChat package makes the stub's getPackageInfo lookup
        // succeed.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        UnityAndroidHelp.shareWeixin(activity, "GameManager");
        assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
        // The failed share sent nothing to Unity, so the first "Unity" log line is the success
        // message. It goes to the game object named in the call, "GameManager", with method
        // OnWechatShareSuccess.
        assertTrue(ShadowLog.getLogsForTag("Unity").get(0).msg.contains("GameManager, OnWechatShareSuccess"));
        // The stub shares UMWeb.getText, which is title, description and URL joined by newlines.
        // The text therefore ends with the shared URL, expected here to be the app_download page
        // for this package.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("app_download.service?app_code=" + activity.getPackageName()));
    }

    @Test
    public void linksOpenTheWebPageAndEmptyOnesNothing() {
        ShadowActivity shadow = shadowOf(activity);
        UrlJumpUtil.openUrl(activity, "");
        UrlJumpUtil.openNormalUrl(activity, "memila://article/42");
        assertNull(shadow.getNextStartedActivity());

        UrlJumpUtil.openUrl(activity, "https://server.example/page.html");
        Intent page = shadow.getNextStartedActivity();
        // The captured Intent is fed to a real NormalWebViewActivity. Its content view's first
        // child is expected to be a WebView that has loaded the URL.
        NormalWebViewActivity web = Robolectric.buildActivity(NormalWebViewActivity.class, page).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://server.example/page.html", shadowOf(view).getLastLoadedUrl());

        UrlJumpUtil.openWithdrawPage(activity);
        // Only the prefix is compared, because the rand parameter changes from call to call.
        assertTrue(shadow.getNextStartedActivity().getStringExtra("url").startsWith("https://withdraw.example/app/index.html?rand="));
        UrlJumpUtil.openPravicy(activity);
        assertEquals("https://server.example/api/app/home/privacy.service?app_code=" + activity.getPackageName(),
                shadow.getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void apkLinkAsksForStorageThenDownloadsAndInstalls() {
        String apk = "https://server.example/download/app-1.1.0.apk";
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without storage permission, an .apk link is expected only to ask for
        // WRITE_EXTERNAL_STORAGE and not to queue a download.
        UrlJumpUtil.openUrl(activity, apk);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears the queue so that the null check below only sees activities started by the second
        // openUrl.
        shadowOf(activity).clearNextStartedActivities();
        UrlJumpUtil.openUrl(activity, apk);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // The download is expected to fetch the link itself and to save under the file name taken
        // from the URL's last segment.
        assertEquals(apk, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/app-1.1.0.apk"));
        // Nothing is installed until the download finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Sends the completion broadcast for download id 0. Idling the main looper delivers it,
        // and an install Intent is then expected.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The install Intent is a VIEW of the file with the Android package-archive MIME type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
