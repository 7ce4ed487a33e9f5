/*
 * Runs the Unity host helpers and the ad SDK end to end on Robolectric, printing each outcome
 * instead of asserting it. Both Config._BaseUrl and the SDK URLs point at one local StandInServer,
 * and a BaseActivity is set as UnityPlayer.currentActivity. The run then goes through the update
 * check, permissions, dialogs, sharing, links and downloads, and finally calls the SDK's config,
 * ad and news endpoints. Every step shares one activity, so order matters: later reads of started
 * activities and toasts see what earlier steps left.
 */
package com.zaldarel.unity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.elrevia.mobads.plugin.adconfig.NetAdConfigRepository;
import com.elrevia.mobads.plugin.adconfig.SpAdConfigRepository;
import com.elrevia.mobads.plugin.b.AdRequester;
import com.elrevia.mobads.plugin.b.NewsRequester;
import com.elrevia.mobads.plugin.config.ProductUrl;
import com.elrevia.mobads.plugin.config.UrlConfig;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.unity3d.player.UnityPlayer;
import com.zaldarel.unity.util.Config;
import com.zaldarel.unity.util.UnityAndroidHelp;
import com.zaldarel.unity.util.UrlJumpUtil;
import com.zaldarel.unity.views.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

/**
 * The Unity host's part, as a game would play it: run with `mvn -q test -Dtest=UnityHostExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private BaseActivity activity;

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout so it appears among the printed lines.
        ShadowLog.stream = System.out;
        StandInServer server = new StandInServer();
        Config._BaseUrl = server.url();
        UrlConfig.setUrls(new ProductUrl(server.url()));
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The host utilities read UnityPlayer.currentActivity, so it must be set before any of
        // them run.
        UnityPlayer.currentActivity = activity;

        step("intial and the update check");
        UnityAndroidHelp.intial(activity, activity);
        print("Config: " + Config._AppName + " " + Config._AppCode + " " + Config._APP_VERNAME + " (" + Config._APP_VER
                + ") channel=" + Config._Channel + " screen=" + Config._ScreenWidth + "x" + Config._ScreenHeight
                + " android=" + Config._SysVer + " ua=" + Config._UA);
        // The dialog is awaited by polling because it can appear after intial has returned.
        AlertDialog update = awaitDialog();
        print("dialog: " + shadowOf(update).getTitle() + " / " + shadowOf(update).getMessage());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        printPermissions("confirm without storage permission");
        // A second intial call is expected to have no effect.
        UnityAndroidHelp.intial(activity, activity);
        print("a second intial does nothing");
        // Makes the app look current; the print then shows whether checkUpdate still raised a new
        // dialog.
        Config._APP_VER = StandInServer.LATEST_VERSION_CODE;
        UnityAndroidHelp.checkUpdate(activity);
        print("an app that is current gets a new dialog: " + (awaitDialog() != update));

        step("permissions");
        UnityAndroidHelp.checkAndRequestPermission(activity);
        printPermissions("checkAndRequestPermission");
        UnityAndroidHelp.checkADRequestPermission(activity);
        printPermissions("checkADRequestPermission");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fresh activity is built after the grant, so its last requested permission reflects
        // only the two calls below.
        BaseActivity granted = Robolectric.buildActivity(BaseActivity.class).setup().get();
        UnityAndroidHelp.checkAndRequestPermission(granted);
        UnityAndroidHelp.checkADRequestPermission(granted);
        print("once granted, asks: " + shadowOf(granted).getLastRequestedPermission());

        step("progress dialog");
        UnityAndroidHelp.showProgressDialog(activity, "正在加载...");
        Dialog progress = ShadowDialog.getLatestDialog();
        print("shown: " + progress.isShowing() + " " + shadowOf((android.app.ProgressDialog) progress).getMessage());
        UnityAndroidHelp.hideProgressDialog();
        print("after hide, shown: " + progress.isShowing());

        step("share to WeChat moments");
        // Called once before and once after the share target's package is installed, to show both
        // the toast-only branch and the share intent.
        UnityAndroidHelp.shareWeixin(activity, "GameManager");
        print("without WeChat: toast " + ShadowToast.getTextOfLatestToast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        UnityAndroidHelp.shareWeixin(activity, "GameManager");
        print("with WeChat: toast " + ShadowToast.getTextOfLatestToast() + ", shared "
                + shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        step("random number");
        // The second call shows what generateRandom does when the bounds are reversed.
        print("generateRandom(50, 100) = " + UnityAndroidHelp.generateRandom(50, 100)
                + ", generateRandom(100, 50) = " + UnityAndroidHelp.generateRandom(100, 50));

        step("links");
        // Clears queued intents so the next read reflects only the empty link.
        shadowOf(activity).clearNextStartedActivities();
        UrlJumpUtil.openUrl(activity, "");
        print("empty link opens: " + shadowOf(activity).getNextStartedActivity());
        UrlJumpUtil.openUrl(activity, server.url() + "/h5/page.html");
        printStarted("http link");
        UrlJumpUtil.openUrl(activity, server.url() + "/download/app-" + StandInServer.LATEST_VERSION_NAME + ".apk");
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The APK link is expected to queue a download rather than start an activity; index 0 is
        // the first queued request.
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        print("apk link: toast " + ShadowToast.getTextOfLatestToast() + ", download enqueued "
                + shadowOf(request).getUri() + " -> " + shadowOf(request).getDestination());
        // Id 0 is expected to match the queued download, so Downloader's receiver reacts. Idling
        // the main looper delivers the broadcast.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        print("download complete: starts " + shadowOf(activity).getNextStartedActivity());

        step("withdraw and privacy pages");
        UrlJumpUtil.openWithdrawPage(activity);
        printStarted("withdraw");
        UrlJumpUtil.openPravicy(activity);
        printStarted("privacy");

        step("ad SDK, ad config");
        Result<String> config = NetAdConfigRepository.getInstance().fetch("1001");
        print("fetched: " + config.getData() + " " + config.getMsg());
        // Stores the fetched JSON in the shared-preferences cache and reads it back; a null
        // read-back would throw on equals.
        SpAdConfigRepository.getInstance().report("1001", config.getData());
        String cached = SpAdConfigRepository.getInstance().fetch("1001").getData();
        print("cached and read back: " + cached.equals(config.getData()));
        AdConfig adConfig = AdConfig.fromJson(cached);
        print("parsed: accountId=" + adConfig.getAccountId() + " source=" + adConfig.getSource()
                + ", default ad " + AdConfig.getDefAd(adConfig));

        step("ads");
        Result<?> ad = AdRequester.getInstance().requestAd("slot-7");
        print("slot-7: " + ad.getData() + " " + ad.getMsg());
        // An empty slot id shows the data and message of the failure path.
        ad = AdRequester.getInstance().requestAd("");
        print("empty slot: " + ad.getData() + " " + ad.getMsg());

        step("news");
        Result<?> news = NewsRequester.getInstance().getNewsList("code", "slot-7", 20, "tech");
        print("list: " + news.getData());
        news = NewsRequester.getInstance().getRecommendNews("a42", 0, "false");
        print("recommended: " + news.getData());
        news = NewsRequester.getInstance().getNewsDetail("text", "a42");
        print("detail: " + news.getData());

        step("URLs");
        print("ad URL: " + UrlConfig.getUrls().getAdUrl());
        server.stop();
    }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 s), idling the main looper each time. Returns
     * the first dialog newer than the one seen on entry, or that old dialog if none appears.
     */
    private static AlertDialog awaitDialog() throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        }
        return dialog;
    }

    /**
     * Prints the permissions of the most recent request on the shared activity.
     */
    private void printPermissions(String what) {
        print(what + ": asks " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    private void printStarted(String what) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // "url" is the extra key NormalWebViewActivity uses, and the short class name shows which
        // activity the link opened.
        print(what + ": " + intent.getComponent().getShortClassName() + " " + intent.getStringExtra("url"));
    }

    private static void step(String title) {
        System.out.println("\n== " + title);
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
