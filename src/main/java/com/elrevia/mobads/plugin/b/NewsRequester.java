/*
 * Fetches content lists and article details by HTTP GET from URLs supplied by UrlConfig and wraps
 * each reply in a Result of JSONObject. The three methods share one path: request, log the raw
 * body, reject a null or empty body, parse it as a JSON object, and put any Throwable's message in
 * the result while passing it to ErrorLogger. The recommend and list calls also treat a non-empty
 * errorMsg field as failure; the detail call skips that check and returns any object that parses.
 */
package com.elrevia.mobads.plugin.b;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elrevia.mobads.plugin.config.UrlConfig;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.plugin.pi.util.http.HttpUtils;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewsRequester {

    /**
     * The class has no fields, so this eager singleton can be shared by all callers.
     */
    private static final NewsRequester INSTANCE = new NewsRequester();

    public static NewsRequester getInstance() {
        return INSTANCE;
    }

    /**
     * 获取推荐列表
     */
    @NonNull
    public Result<JSONObject> getRecommendNews(String articleId, long begin, String isDebug) {
        Result<JSONObject> result = new Result<>();
        try {
            // The log label reads adPosId but the value logged is the article id.
            SCAdSdkImpl.Holder.getInstance().log("adPosId:" + articleId);
            // 参数

            Map<String, String> queryParams = new HashMap<>();
            // The long is sent as decimal text, e.g. begin 20 becomes offset=20.
            queryParams.put("offset", begin + "");

            // isDebug and articleId shape the URL itself; no headers are passed, unlike the ad
            // request.
            String bodyString = HttpUtils.get(UrlConfig.getUrls().getRecommendArticleUrl(isDebug, articleId), null, queryParams).getData();
            SCAdSdkImpl.Holder.getInstance().log("getRecommendNews bodyString:\n" + bodyString);

            if (TextUtils.isEmpty(bodyString)) {
                result.setMsg("getRecommendNews bodyString is null.");
                return result;
            }

            JSONObject json = new JSONObject(bodyString);
            String errorMsg = json.optString("errorMsg");
            // A non-empty errorMsg fails the call even when the body parsed.
            if (!TextUtils.isEmpty(errorMsg)) {
                result.setMsg(errorMsg);
                return result;
            }
            result.setData(json);
        } catch (Throwable e) {
            result.setMsg(e.getMessage());
            ErrorLogger.log(e);
        }
        return result;
    }

    /**
     * 获取文章详情
     */
    @NonNull
    public Result<JSONObject> getNewsDetail(String type, String articleId) {
        Result<JSONObject> result = new Result<>();
        try {
            // Headers and query are both null, so the URL built from type and articleId fully
            // defines the request.
            String bodyString = HttpUtils.get(UrlConfig.getUrls().getContentArticleDetailUrl(type, articleId), null, null).getData();
            SCAdSdkImpl.Holder.getInstance().log("getNewsDetail bodyString:\n" + bodyString);

            if (TextUtils.isEmpty(bodyString)) {
                result.setMsg("getNewsDetail bodyString is null.");
                return result;
            }

            JSONObject json = new JSONObject(bodyString);
            // No errorMsg check here, so an error reply that parses is returned as data.
            result.setData(json);
        } catch (Throwable e) {
            result.setMsg(e.getMessage());
            ErrorLogger.log(e);
        }
        return result;
    }

    /**
     * 获取所有数据列表（channelCode 未使用）
     */
    @NonNull
    public Result<JSONObject> getNewsList(String channelCode, String adPosId, long begin, String type) {
        Result<JSONObject> result = new Result<>();
        try {
            SCAdSdkImpl.Holder.getInstance().log("adPosId:" + adPosId);
            // 参数

            Map<String, String> queryParams = new HashMap<>();
            // Paging offset, content type and slot go as query parameters; type is sent under the
            // key channel.
            queryParams.put("offset", begin + "");
            queryParams.put("channel", type);
            // This key is slotId, while the ad request body uses slotid.
            queryParams.put("slotId", adPosId);


            // No headers are sent with this GET.
            String bodyString = HttpUtils.get(UrlConfig.getUrls().getContentAdUrl(), null, queryParams).getData();
            SCAdSdkImpl.Holder.getInstance().log("news bodyString:\n" + bodyString);

            if (TextUtils.isEmpty(bodyString)) {
                result.setMsg("news bodyString is null.");
                return result;
            }

            JSONObject json = new JSONObject(bodyString);
            // Missing errorMsg gives "", so only a non-empty value marks failure.
            String errorMsg = json.optString("errorMsg");
            if (!TextUtils.isEmpty(errorMsg)) {
                result.setMsg(errorMsg);
                return result;
            }
            result.setData(json);
        } catch (Throwable e) {
            // A parse error or a failed call lands here with its message, which may be null.
            result.setMsg(e.getMessage());
            ErrorLogger.log(e);
        }
        return result;
    }



}
