/*
 * Stand-in for the servers that can't be had here: the app's update server (checkUpdate) and the
 * ad SDK's ad and news server. It listens on a free loopback port and builds each answer from the
 * request it was sent. It is on the test class path only.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {

    public static final int LATEST_VERSION_CODE = 2;
    public static final String LATEST_VERSION_NAME = "1.1.0";

    private final HttpServer server;

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] segments = path.split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(body));
        }
        JSONObject answer;
        try {
            if (path.endsWith("/check_update.service")) {
                answer = checkUpdate(exchange.getRequestHeaders().getFirst("currentKey"),
                        exchange.getRequestHeaders().getFirst("secret"), params.get("app_ver"));
            } else if (path.equals("/api/sdk/config")) {
                answer = adConfig(params.get("slotId"));
            } else if (path.equals("/api/sdk/ad")) {
                answer = ad(new JSONObject(body));
            } else if (path.equals("/api/content/news")) {
                answer = items(params.get("channel"), Long.parseLong(params.get("offset")))
                        .put("channel", params.get("channel")).put("slotId", params.get("slotId"));
            } else if (path.startsWith("/api/content/recommend/")) {
                answer = items("recommend-" + segments[4], Long.parseLong(params.get("offset")))
                        .put("articleId", segments[4]).put("debug", params.get("debug"));
            } else if (path.startsWith("/api/content/detail/")) {
                answer = new JSONObject().put("type", segments[4]).put("articleId", segments[5])
                        .put("title", "Article " + segments[5]).put("content", "The text of article " + segments[5] + ".");
            } else {
                send(exchange, 404, "");
                return;
            }
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e));
            return;
        }
        send(exchange, 200, answer.toString());
    }

    private JSONObject checkUpdate(String currentKey, String secret, String appVer) throws Exception {
        if (currentKey == null || !md5(currentKey).equals(secret)) {
            return new JSONObject().put("rc", 1).put("msg", "bad secret");
        }
        return new JSONObject().put("rc", 0)
                .put("need_update", Integer.parseInt(appVer) < LATEST_VERSION_CODE)
                .put("new_ver", LATEST_VERSION_NAME)
                .put("desc", "Version " + LATEST_VERSION_NAME + ": new tasks and faster withdrawals.")
                .put("link", url() + "/download/app-" + LATEST_VERSION_NAME + ".apk");
    }

    private JSONObject adConfig(String slotId) throws Exception {
        JSONObject campaign = new JSONObject().put("campaignId", slotId + "-1")
                .put("title", "Campaign for " + slotId).put("clickUrl", url() + "/landing/" + slotId);
        return new JSONObject().put("accountId", slotId).put("source", "h5").put("status", 1)
                .put("platform", "android").put("slotType", "KP").put("h5link", url() + "/h5/" + slotId)
                .put("campaigns", new JSONArray().put(campaign));
    }

    private JSONObject ad(JSONObject request) throws Exception {
        String slotId = request.optString("slotid");
        if (slotId.isEmpty()) {
            return new JSONObject().put("errorMsg", "slotid is empty");
        }
        return new JSONObject().put("slotid", slotId).put("adw", request.getInt("adw")).put("adh", request.getInt("adh"))
                .put("title", "Ad for " + slotId).put("clickUrl", url() + "/landing/" + slotId);
    }

    private JSONObject items(String prefix, long offset) throws Exception {
        JSONArray items = new JSONArray();
        for (long i = offset; i < offset + 5; i++) {
            items.put(new JSONObject().put("id", prefix + "-" + i).put("title", "News " + i));
        }
        return new JSONObject().put("offset", offset).put("items", items);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
