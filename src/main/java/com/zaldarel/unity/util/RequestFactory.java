/*
 * Builds one shared OkHttp client and a Retrofit RequestApis proxy, created lazily by getInstance.
 * Every call goes through requestInterceptor. It swaps in the configured User-Agent, adds a
 * per-request currentKey header and a secret header derived from it, and appends device and app
 * fields read from Config. Those fields go in as query parameters for GET or as extra form fields
 * for form-encoded POST. The response body is read in full, passed to checkSession, then rebuilt
 * so the Retrofit converter can still read it. Config must be filled before the first request, or
 * empty or default values are sent.
 */
package com.zaldarel.unity.util;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RequestFactory {

    /**
     * Static, but assigned only inside the private constructor, so it holds a value only after
     * getInstance has created the instance.
     */
    private static RequestApis _sApis;
    private final OkHttpClient okHttpClient;

    private RequestFactory() {

        // 日志拦截器
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger(){
            @Override
            public void log(String message) {
                Log.e("okhttp3",  message);
            }
        });
        // At Level.NONE the logger above never receives a line; raise the level to see traffic in
        // logcat under the okhttp3 tag.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // requestInterceptor is added before the logging interceptor, so any enabled logging shows
        // the rewritten request with its extra headers and parameters.
        okHttpClient =  new OkHttpClient
                .Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(requestInterceptor)
                .addInterceptor(interceptor)
                .build();

        // Retrofit's baseUrl throws if Config._BaseUrl is not a valid HTTP URL, which would make
        // getInstance fail.
        _sApis = new Retrofit.Builder()
                .baseUrl(Config._BaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
                .create(RequestApis.class);

    }


    /**
     * Instance field initializers run before the constructor body, so this field is already
     * non-null when the builder adds it.
     */
    private Interceptor requestInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response;
            try {
                // The map is rebuilt on every request, so later changes to Config are picked up.
                // HashMap iteration order is not fixed, so parameter order can vary between
                // requests.
                Map<String, String> data = new HashMap<>();
                data.put("device_token", Config._Device_Token);
                data.put("imei", Config._Imei);
                data.put("mac", Config._Mac);
                data.put("device_type", Config._DeviceType);
                data.put("app_code", Config._AppCode);
                data.put("app_name", Config._AppName);
                data.put("channel",Config._Channel);
                data.put("app_ver", String.valueOf(Config._APP_VER));
                data.put("ver_name",Config._APP_VERNAME);
                data.put("screen_width",String.valueOf(Config._ScreenWidth));
                data.put("screen_height",String.valueOf(Config._ScreenHeight));
                data.put("android_id",String.valueOf(Config._AndroidId));
                data.put("os_ver",Config._SysVer);
                data.put("model",Config._Model);
                data.put("language",Config._Language);
                data.put("vendor",Build.BRAND);
                data.put("uuid","");


                // Removing the header before adding it leaves exactly one User-Agent, whatever the
                // call itself set.
                Request.Builder newBuilder = chain.request().newBuilder()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", Config._UA);

                //添加签名header
                String key = (new Date().getTime()) + "_" + (UUID.randomUUID().toString());
                // The key has the form "<millis>_<random UUID>", so it is unique per request. The
                // secret is computed from that key. If generatePassword returns null, the secret
                // header is left out, but currentKey is still sent.
                String result = DataEncrypt.generatePassword(key);

                if (result != null){
                    newBuilder.addHeader("secret",result);
                }

                newBuilder.addHeader("currentKey",key);
                Request newRequest = newBuilder.build();
                // The existing query parameters are kept and the device fields are appended. A
                // parameter name the call already used will appear twice. Empty values such as
                // uuid come out as "uuid=".
                if (newRequest.method().equalsIgnoreCase("GET")) {
                    //添加get参数
                    HttpUrl.Builder urlBuilder = newRequest.url().newBuilder();
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                    }
                    HttpUrl newHttpUrl = urlBuilder.build();
                    newRequest = newRequest.newBuilder().url(newHttpUrl).build();
                } else if (newRequest.method().equalsIgnoreCase("POST") && newRequest.body() instanceof FormBody) {
                    //添加post参数
                    FormBody.Builder formBodyBuilder = new FormBody.Builder();
                    // This branch runs only for POST requests with a FormBody. JSON or multipart
                    // bodies, and other methods, get the headers but none of the device fields.
                    FormBody formBody = (FormBody) newRequest.body();
                    for (int i = 0; i < formBody.size(); i++) {
                        // The original pairs are copied with addEncoded so values that are already
                        // encoded are not encoded a second time.
                        formBodyBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
                    }
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        String k = entry.getKey();
                        String v = entry.getValue();
                        // Null values are skipped here, while the GET branch passes every entry to
                        // addQueryParameter.
                        if (v != null) {
                            formBodyBuilder.addEncoded(k, v);
                        }
                    }
                    formBody = formBodyBuilder.build();
                    newRequest = newRequest.newBuilder().post(formBody).build();
                }

                response = chain.proceed(newRequest);

                ResponseBody responseBody = response.body();
                MediaType mediaType = responseBody.contentType();
                // string() consumes the one-shot body stream and loads it into memory. Without the
                // rebuild at the return, the converter would receive an exhausted body.
                String bodyString = responseBody.string();

                //session处理
                checkSession(bodyString, newRequest.url());

                responseBody = ResponseBody.create(mediaType, bodyString);
                return response.newBuilder().body(responseBody).build();

            } catch (Throwable e) {
                // Any Throwable, including runtime errors, is wrapped in IOException, so the call
                // fails through the normal failure path (RxJava onError).
                throw new IOException(e);
            }
        }
    };

    private static RequestFactory _sRequestFactory;

    /**
     * The class lock ensures only one instance is built, even when the first calls come from
     * several threads at once.
     */
    public static RequestFactory getInstance() {
        synchronized (RequestFactory.class) {
            if (_sRequestFactory == null) {
                _sRequestFactory = new RequestFactory();
            }
        }
        return _sRequestFactory;
    }

    public RequestApis api() {
        return _sApis;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * A body that is not JSON makes the JSONObject constructor throw. That exception is caught and
     * printed, so it never fails the request.
     */
    private void checkSession(String response,HttpUrl url) {
        try {
            JSONObject responseJson = new JSONObject(response);
            responseJson.optLong("rc", -1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
