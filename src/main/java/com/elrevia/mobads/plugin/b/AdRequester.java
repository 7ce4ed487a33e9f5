/*
 * Requests an ad for a slot id by posting a JSON body to the configured ad URL with the common
 * headers, then wraps the reply in a Result. The body starts from the shared common parameters,
 * then adds slot id, screen width and height, and an X5 web view flag. An empty reply, a non-empty
 * errorMsg field, or any thrown error ends with a message set and no data set; thrown errors also
 * go to ErrorLogger.
 */
package com.elrevia.mobads.plugin.b;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elrevia.mobads.plugin.config.UrlConfig;
import com.elrevia.mobads.plugin.pi.util.ApiUtil;
import com.elrevia.mobads.plugin.pi.util.ScreenUtils;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.plugin.pi.util.http.HttpUtils;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.plugin.sdkimpl.WebViewCapability;

import java.util.Map;

import org.json.JSONObject;

/**
 * ad requester.
 *
 */

public class AdRequester {

    /**
     * The class has no fields, so this one eagerly built instance can be shared by all callers.
     */
    private static final AdRequester INSTANCE = new AdRequester();

    public static AdRequester getInstance() {
        return INSTANCE;
    }

    /**
     * ad api 请求的公共参数
     */
    @NonNull
    private static JSONObject buildCommonParams() {
        // A null or empty map from ApiUtil leaves this object empty, and the request fields are
        // still added later.
        JSONObject params = new JSONObject();
        Map<String, String> commonParams = ApiUtil.getAdApiCommonParams();
        if (commonParams != null && !commonParams.isEmpty()) {
            for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                // Each entry is tried on its own, so one pair that put rejects is skipped without
                // dropping the others.
                try {
                    params.put(entry.getKey(), entry.getValue());
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
        return params;
    }

    /**
     * 广告
     */
    @NonNull
    public Result<JSONObject> requestAd(String adPosId) {
        Result<JSONObject> result = new Result<>();
        try {
            // 广告请求
            SCAdSdkImpl.Holder.getInstance().log("adPosId:" + adPosId);
            // 参数
            JSONObject jsonBody = buildCommonParams();
            // Request fields are put after the common ones, so they replace any common key with
            // the same name.
            jsonBody.put("slotid", adPosId);
            jsonBody.put("adw", ScreenUtils.getScreenWidth());//屏幕宽度
            jsonBody.put("adh", ScreenUtils.getScreenHeight());//屏幕高度
            // Sent as the text "true" or "false", not as a JSON boolean.
            jsonBody.put("x5", WebViewCapability.isX5Supported() ? "true" : "false");
            String bodyString = HttpUtils.postJson(UrlConfig.getUrls().getAdUrl(), ApiUtil.commonHeader(), jsonBody.toString()).getData();
            SCAdSdkImpl.Holder.getInstance().log("ad bodyString:\n" + bodyString);

            // TextUtils.isEmpty covers both a null and a "" body.
            if (TextUtils.isEmpty(bodyString)) {
                result.setMsg("ad bodyString is null.");
                return result;
            }

            // A reply that is not a JSON object throws here and ends in the catch below.
            JSONObject json = new JSONObject(bodyString);
            String errorMsg = json.optString("errorMsg");
            // optString gives "" for a missing key, so only a non-empty errorMsg counts as
            // failure.
            if (!TextUtils.isEmpty(errorMsg)) {
                result.setMsg(errorMsg);
                return result;
            }

            result.setData(json);
        } catch (Throwable e) {
            // getMessage can be null, so the message may be unset even on failure.
            result.setMsg(e.getMessage());
            ErrorLogger.log(e);
        }
        return result;
    }

}
