/*
 * Fetches an ad slot's configuration as raw text by posting a form to the configured ad-config
 * URL. The form carries encoded common tracking parameters, the slot id and client details.
 * Callers reach it through a shared DataSource instance. fetch turns failures into a Result
 * message rather than throwing, and report keeps nothing.
 */
package com.elrevia.mobads.plugin.adconfig;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elrevia.mobads.plugin.config.UrlConfig;
import com.elrevia.mobads.plugin.b.DataSource;
import com.elrevia.mobads.plugin.b.ErrorLogger;
import com.elrevia.mobads.plugin.pi.util.ApiUtil;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.plugin.pi.util.http.HttpUtils;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.plugin.sdkimpl.WebViewCapability;
import com.elrevia.mobads.plugin.utils.ParamEncoder;

import java.util.HashMap;
import java.util.Map;

public class NetAdConfigRepository implements DataSource {
    private static final DataSource instance = new NetAdConfigRepository();

    public static DataSource getInstance() {
        return instance;
    }

    @NonNull
    @Override
    public Result<String> fetch(String accountId) {
        // Starts empty, so every early return or caught failure leaves the data unset and the
        // caller sees only the message.
        Result<String> result = new Result<>();
        try {
            String configUrl = UrlConfig.getUrls().getAdConfigUrl();
            // All common tracking parameters travel encoded inside the single "param" form field,
            // beside the plain fields below.
            String param = ParamEncoder.encode(ApiUtil.getTrackUrlCommonParams());
            Map<String, String> params = new HashMap<>();
            params.put("param", param);
            params.put("slotId", accountId);
            params.put("os", "android");
            params.put("sdkVersion", "1.4.1");
            params.put("x5", WebViewCapability.isX5Enabled() ? "true" : "false");

            String bodyString = HttpUtils
                    .postForm(configUrl, ApiUtil.commonHeader(), params, 5000).getData();
            SCAdSdkImpl.Holder.getInstance().log("config bodyString:\n" + bodyString);
            // A null or empty body counts as failure, with a fixed message and no data.
            if (TextUtils.isEmpty(bodyString)) {
                result.setMsg("bodyString is null.");
                return result;
            }
            result.setData(bodyString);
        } catch (Throwable e) {
            ErrorLogger.log(e);
            result.setMsg(e.getMessage());
        }
        return result;
    }

    @Override
    public void report(String accountId, String bodyString) {
        // 不对该读取类进行缓存
    }
}
