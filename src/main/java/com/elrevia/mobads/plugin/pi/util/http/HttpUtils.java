/*
 * Sends GET and POST requests over HttpURLConnection and returns the body as a UTF-8 string inside
 * a Result. All three public methods go through request, which sets the headers, writes an
 * optional body and checks the status code. A 2xx status gives data; any other status gives only a
 * message such as "HTTP 500". Network failures are not caught and reach the caller as IOException.
 */
package com.elrevia.mobads.plugin.pi.util.http;

import com.elrevia.mobads.plugin.pi.util.executor.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP over HttpURLConnection. The data of a Result is the response body; a non-2xx answer
 * gives no data and the status as its message.
 */
public class HttpUtils {

    /**
     * The same value is used for the connect timeout and for each read; get and postJson use it,
     * while postForm takes its own.
     */
    private static final int DEFAULT_TIMEOUT_MS = 10000;

    public static Result<String> get(String url, Map<String, String> headers, Map<String, String> queryParams) throws IOException {
        String query = encode(queryParams);
        if (!query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        return request("GET", url, headers, null, null, DEFAULT_TIMEOUT_MS);
    }

    public static Result<String> postForm(String url, Map<String, String> headers, Map<String, String> params, int timeoutMs) throws IOException {
        return request("POST", url, headers, "application/x-www-form-urlencoded", encode(params), timeoutMs);
    }

    public static Result<String> postJson(String url, Map<String, String> headers, String json) throws IOException {
        return request("POST", url, headers, "application/json; charset=utf-8", json, DEFAULT_TIMEOUT_MS);
    }

    private static Result<String> request(String method, String url, Map<String, String> headers,
                                          String contentType, String body, int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (body != null) {
                // Output must be enabled before getOutputStream is called. Content-Type is set
                // only when there is a body, so GET requests send none.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            Result<String> result = new Result<>();
            // Sends the request if it has not been sent yet and waits for the status line; a
            // connection failure throws here.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                result.setMsg("HTTP " + code);
                return result;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads the body in 4 KB chunks until end of stream; an empty 2xx body gives data
                // "" rather than null.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                result.setData(bytes.toString("UTF-8"));
            }
            return result;
        } finally {
            // Runs on every path, including the early non-2xx return and thrown exceptions.
            connection.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are form-encoded, so a space becomes "+", and a null value is
                // sent as the text "null". The map's iteration order sets the order of the
                // parameters.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
