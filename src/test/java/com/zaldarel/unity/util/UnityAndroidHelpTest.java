/*
 * Exercises UnityAndroidHelp's startup, update check, shared OkHttp interceptor and random-number
 * helper under Robolectric, with a MockWebServer as the backend. Each network test queues canned
 * JSON answers, triggers the code, then reads back what was sent with takeRequest. The calls run
 * off the test thread, so the test waits on them with timeouts. Dialogs posted after background
 * work are awaited by idling the main looper in a bounded poll. The server and the static Config
 * fields are shared across tests, so a value one test writes, such as _AppName, is still there for
 * the next.
 */
package com.zaldarel.unity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidHelpTest {

    // RequestFactory keeps the base URL of its first use, so one server serves every test here.
    private static MockWebServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server is started on the first setUp only, and nothing here shuts it down, so it
        // stays up for every test in this JVM.
        if (server == null) {
            server = new MockWebServer();
            server.start();
            // url("/") ends with a slash, so request paths come out as "/api/...", the form the
            // path assertions below check.
            Config._BaseUrl = server.url("/").toString();
            // The interceptor's header, which intial sets, for the tests that run before it.
            Config._UA = "agent";
        }
        // Each test gets a fresh, fully set-up Activity, and the static currentActivity is pointed
        // at it so no test sees the previous one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void intialFillsConfigChecksForAnUpdateAndRunsOnce() throws Exception {
        // This answer is what intial's update check receives: rc 0 with need_update true is the
        // case expected to raise the update dialog.
        server.enqueue(new MockResponse().setBody("{\"rc\":0,\"need_update\":true,\"new_ver\":\"1.1.0\","
                + "\"desc\":\"Faster.\",\"link\":\"https://server.example/new.html\"}"));
        UnityAndroidHelp.intial(activity, activity);

        assertEquals("Zaldarel", Config._AppName);
        assertEquals("official", Config._Channel);
        assertEquals(1, Config._APP_VER);
        // intial is expected to have logged at least once under the SCAdSdk tag.
        assertFalse(ShadowLog.getLogsForTag("SCAdSdk").isEmpty());
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        HttpUrl url = request.getRequestUrl();
        assertEquals("/api/app/home/check_update.service", url.encodedPath());
        assertEquals("1", url.queryParameter("app_ver"));
        assertEquals(Build.VERSION.RELEASE, url.queryParameter("os_ver"));
        assertEquals("official", url.queryParameter("channel"));
        assertEquals(Config._UA, request.getHeader("User-Agent"));
        // The secret header is expected to be derived from the currentKey header sent with the
        // same request.
        assertEquals(DataEncrypt.generatePassword(request.getHeader("currentKey")), request.getHeader("secret"));
        assertTrue(ShadowLog.getLogsForTag("okhttp3").isEmpty());

        AlertDialog dialog = null;
        // Waits at most 250 × 20 ms = 5 s, idling the main looper on each pass so a dialog posted
        // from the network thread gets shown.
        for (int i = 0; i < 250 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        // The title is the fixed prefix plus new_ver from the answer, here "1.1.0".
        assertEquals("新版提示:1.1.0", shadowOf(dialog).getTitle());
        assertEquals("Faster.", shadowOf(dialog).getMessage());
        // Clicking the positive button is expected to start an activity whose "url" extra is the
        // answer's link.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://server.example/new.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // No answer is queued for this second call. _AppName staying "unchanged" shows that intial
        // does its setup only once.
        Config._AppName = "unchanged";
        UnityAndroidHelp.intial(activity, activity);
        assertEquals("unchanged", Config._AppName);
    }

    @Test
    public void checkUpdateShowsNoDialogWhenRefusedOrCurrent() throws Exception {
        // MockWebServer serves queued answers in order: the first is refused (rc 1), the second
        // says no update is needed, and neither should raise a dialog.
        server.enqueue(new MockResponse().setBody("{\"rc\":1,\"need_update\":true,\"new_ver\":\"9\"}"));
        server.enqueue(new MockResponse().setBody("{\"rc\":0,\"need_update\":false,\"new_ver\":\"9\"}"));
        UnityAndroidHelp.checkUpdate(activity);
        UnityAndroidHelp.checkUpdate(activity);
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        // Idles for about 25 × 20 ms = 500 ms so that a wrongly posted dialog would have time to
        // appear before the null check. Robolectric resets shadow state between tests, so the
        // dialog from the earlier test does not count.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void interceptorAddsCommonParamsToAFormPost() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        // The request is built by hand and sent through the shared client, so only its interceptor
        // can add the common parameters.
        Request post = new Request.Builder().url(server.url("/api/app/task.service"))
                .post(new FormBody.Builder().add("task", "7").build()).build();
        // execute is synchronous. The response is closed to release its connection.
        RequestFactory.getInstance().getOkHttpClient().newCall(post).execute().close();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        String body = request.getBody().readUtf8();
        // The caller's own field must stay first, with the common parameters appended after an
        // "&".
        assertTrue(body, body.startsWith("task=7&"));
        assertTrue(body, body.contains("app_ver=" + Config._APP_VER));
        assertTrue(body, body.contains("device_type=android"));
        assertNotNull(request.getHeader("secret"));
    }

    @Test
    public void generateRandomStaysWithinItsBoundsInEitherOrder() {
        for (int i = 0; i < 200; i++) {
            // The bounds are passed in both orders. Either way the result must fall in 50..99,
            // with the upper bound exclusive.
            int up = UnityAndroidHelp.generateRandom(50, 100);
            int down = UnityAndroidHelp.generateRandom(100, 50);
            assertTrue(up >= 50 && up < 100);
            assertTrue(down >= 50 && down < 100);
        }
    }
}
