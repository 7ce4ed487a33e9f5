/*
 * Robolectric tests of the ad SDK against a MockWebServer. Each test queues canned responses,
 * calls a repository or requester, and checks both the Result and the request the server recorded.
 * setUp points every endpoint at the local server and initialises the SDK with the Robolectric
 * application, so the context-based helpers work. The server answers in the order responses were
 * enqueued, which the tests with several responses rely on.
 */
package com.elrevia.mobads.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.elrevia.mobads.plugin.adconfig.NetAdConfigRepository;
import com.elrevia.mobads.plugin.adconfig.SpAdConfigRepository;
import com.elrevia.mobads.plugin.b.AdRequester;
import com.elrevia.mobads.plugin.b.DataSource;
import com.elrevia.mobads.plugin.b.NewsRequester;
import com.elrevia.mobads.plugin.config.ProductUrl;
import com.elrevia.mobads.plugin.config.UrlConfig;
import com.elrevia.mobads.plugin.config.Urls;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.stub.SCAdSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Every endpoint is built from this host, so each SDK call in a test reaches the mock
        // server.
        UrlConfig.setUrls(new ProductUrl("http://127.0.0.1:" + server.getPort()));
        SCAdSDK.getINS().setLogEnable(true);
        SCAdSDK.getINS().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Waits up to 5 seconds and returns null if no request arrived; the caller then fails with a
     * NullPointerException.
     */
    private RecordedRequest taken() throws InterruptedException {
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    @Test
    public void sdkLogsOnlyWhileEnabled() {
        // With logging off, init must leave the tag empty. With logging on, init's message must be
        // the first entry.
        SCAdSDK.getINS().setLogEnable(false);
        ShadowLog.clear();
        SCAdSDK.getINS().init(RuntimeEnvironment.getApplication());
        assertTrue(ShadowLog.getLogsForTag("SCAdSdk").isEmpty());
        SCAdSDK.getINS().setLogEnable(true);
        SCAdSDK.getINS().init(RuntimeEnvironment.getApplication());
        assertEquals("init " + RuntimeEnvironment.getApplication().getPackageName(),
                ShadowLog.getLogsForTag("SCAdSdk").get(0).msg);
    }

    @Test
    public void netConfigIsFetchedWithItsFormAndFailsOnEmptyBody() throws Exception {
        // The first response serves the successful fetch and the second serves the empty-body
        // failure.
        server.enqueue(new MockResponse().setBody("{\"accountId\":\"1001\"}"));
        server.enqueue(new MockResponse().setBody(""));
        Result<String> result = NetAdConfigRepository.getInstance().fetch("1001");
        assertEquals("{\"accountId\":\"1001\"}", result.getData());

        RecordedRequest request = taken();
        assertEquals("/api/sdk/config", request.getPath());
        assertNotNull(request.getHeader("User-Agent"));
        // Prefixing a dummy URL lets HttpUrl parse the form-encoded body as a query string.
        HttpUrl form = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
        assertEquals("1001", form.queryParameter("slotId"));
        assertEquals("android", form.queryParameter("os"));
        assertEquals("1.4.1", form.queryParameter("sdkVersion"));
        assertEquals("false", form.queryParameter("x5"));
        // The param field is Base64-encoded JSON, as ParamEncoder writes it, and decoding it must
        // show the app package from the common params.
        JSONObject param = new JSONObject(new String(Base64.decode(form.queryParameter("param"), Base64.NO_WRAP), "UTF-8"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), param.getString("pkg"));

        // HttpUtils turns an empty 2xx body into data ""; the repository is expected to report it
        // as this message.
        result = NetAdConfigRepository.getInstance().fetch("1001");
        assertNull(result.getData());
        assertEquals("bodyString is null.", result.getMsg());
        // With the server shut down the connection fails, and the repository is expected to return
        // a message rather than throw.
        server.shutdown();
        result = NetAdConfigRepository.getInstance().fetch("1001");
        assertNull(result.getData());
        assertNotNull(result.getMsg());
    }

    @Test
    public void spConfigIsCachedPerAccountAndKeptOnNullReport() {
        DataSource sp = SpAdConfigRepository.getInstance();
        // Each account id has its own entry, and a null report must keep the earlier value for
        // "1".
        sp.report("1", "{\"a\":1}");
        sp.report("2", "{\"b\":2}");
        sp.report("1", null);
        assertEquals("{\"a\":1}", sp.fetch("1").getData());
        assertEquals("{\"b\":2}", sp.fetch("2").getData());
        // An empty report is expected to read back with neither data nor a message.
        sp.report("3", "");
        Result<String> empty = sp.fetch("3");
        assertNull(empty.getData());
        assertNull(empty.getMsg());
    }

    @Test
    public void adConfigParsesMissingKeysAsEmptyAndTakesTheFirstCampaign() throws Exception {
        // Keys missing from the JSON are expected to come back as "", 0 or null, depending on
        // their type.
        AdConfig config = AdConfig.fromJson("{\"accountId\":\"7\",\"gxLoKey\":\"k\",\"secret\":\"s\","
                + "\"campaigns\":[{\"campaignId\":\"c1\"},{\"campaignId\":\"c2\"}]}");
        assertEquals("7", config.getAccountId());
        assertEquals("k", config.getLoginKey());
        assertEquals("s", config.getSigmobAppKey());
        assertEquals("", config.getSource());
        assertEquals(0, config.getSliderShowTime());
        assertNull(config.getNext());
        // getDefAd is expected to pick the first campaign, c1.
        assertEquals("c1", AdConfig.getDefAd(config).optString("campaignId"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Round-trips the config through Java serialization, and the campaigns array must survive
        // it.
        new ObjectOutputStream(bytes).writeObject(config);
        AdConfig copy = (AdConfig) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("c2", copy.getCampaigns().optJSONObject(1).optString("campaignId"));
        assertNull(copy.getContent());

        // Malformed or empty JSON parses to null. getDefAd returns null for a null config, for a
        // campaign that is not an object, or when there are no campaigns.
        assertNull(AdConfig.fromJson("{not json"));
        assertNull(AdConfig.fromJson(""));
        assertNull(AdConfig.getDefAd(null));
        assertNull(AdConfig.getDefAd(AdConfig.fromJson("{\"campaigns\":[\"x\"]}")));
        assertNull(AdConfig.getDefAd(AdConfig.fromJson("{}")));
    }

    @Test
    public void requestAdPostsTheSlotAndScreen() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"title\":\"ad\"}"));
        Result<JSONObject> result = AdRequester.getInstance().requestAd("slot-7");
        assertEquals("ad", result.getData().getString("title"));

        // The ad request is expected to send a JSON body with the slot, the screen size, the x5
        // flag as a string, and the common params.
        JSONObject sent = new JSONObject(taken().getBody().readUtf8());
        assertEquals("slot-7", sent.getString("slotid"));
        assertEquals(320, sent.getInt("adw"));
        assertEquals(470, sent.getInt("adh"));
        assertEquals("false", sent.get("x5"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getString("pkg"));
    }

    @Test
    public void requestAdFailsWithAMessageAndNoData() {
        server.enqueue(new MockResponse().setBody("{\"errorMsg\":\"no fill\"}"));
        server.enqueue(new MockResponse().setBody(""));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        server.enqueue(new MockResponse().setBody("{broken"));
        // The messages match the enqueued responses in order: errorMsg, empty body, HTTP 500,
        // malformed JSON. A null entry only requires the message to be non-null.
        String[] messages = {"no fill", "ad bodyString is null.", "ad bodyString is null.", null};
        for (String message : messages) {
            Result<JSONObject> result = AdRequester.getInstance().requestAd("slot-7");
            assertNull(result.getData());
            assertNotNull(result.getMsg());
            if (message != null) {
                assertEquals(message, result.getMsg());
            }
        }
    }

    @Test
    public void newsRequestsCarryTheirArgumentsInQueryOrUrl() throws Exception {
        // Queues one body per request; the three calls below use them in order.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("{\"items\":[]}"));
        }
        assertNotNull(NewsRequester.getInstance().getNewsList("unused", "slot-7", 20, "tech").getData());
        HttpUrl list = taken().getRequestUrl();
        assertEquals("/api/content/news", list.encodedPath());
        assertEquals("20", list.queryParameter("offset"));
        assertEquals("tech", list.queryParameter("channel"));
        assertEquals("slot-7", list.queryParameter("slotId"));
        // The first argument of getNewsList is not expected in the query.
        assertNull(list.queryParameter("channelCode"));

        assertNotNull(NewsRequester.getInstance().getRecommendNews("a42", 20, "false").getData());
        HttpUrl recommend = taken().getRequestUrl();
        assertEquals("/api/content/recommend/a42", recommend.encodedPath());
        // debug comes from the URL template, while offset is added as a query parameter.
        assertEquals("false", recommend.queryParameter("debug"));
        assertEquals("20", recommend.queryParameter("offset"));

        assertNotNull(NewsRequester.getInstance().getNewsDetail("text", "a42").getData());
        assertEquals("/api/content/detail/text/a42", taken().getPath());
    }

    @Test
    public void newsErrorMsgFailsListsButNotTheDetail() {
        server.enqueue(new MockResponse().setBody("{\"errorMsg\":\"closed\"}"));
        server.enqueue(new MockResponse().setBody("{\"errorMsg\":\"closed\"}"));
        server.enqueue(new MockResponse().setBody("{\"errorMsg\":\"closed\"}"));
        server.enqueue(new MockResponse().setBody(""));
        assertEquals("closed", NewsRequester.getInstance().getNewsList("c", "s", 0, "t").getMsg());
        assertEquals("closed", NewsRequester.getInstance().getRecommendNews("a", 0, "true").getMsg());
        // Unlike the list calls, the detail call is expected to return the errorMsg body as data;
        // the next, empty body then gives the failure message.
        assertNotNull(NewsRequester.getInstance().getNewsDetail("t", "a").getData());
        assertEquals("getNewsDetail bodyString is null.", NewsRequester.getInstance().getNewsDetail("t", "a").getMsg());
    }

    @Test
    public void urlsCanBeReplacedButNotByNull() {
        Urls urls = new ProductUrl("http://ads.test");
        UrlConfig.setUrls(urls);
        // A null argument is expected to be ignored, leaving the previous Urls in place.
        UrlConfig.setUrls(null);
        assertSame(urls, UrlConfig.getUrls());
        assertEquals("http://ads.test/api/sdk/ad", UrlConfig.getUrls().getAdUrl());
    }
}
