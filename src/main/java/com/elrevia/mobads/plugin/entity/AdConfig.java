/*
 * Models one ad slot's configuration, built from JSON text by fromJson and held in plain fields
 * with accessors. Parsing reads a flat set of keys, an optional next object into NextData, and a
 * campaigns array kept as raw JSON that getDefAd takes its first entry from. The content object
 * and the campaigns array sit in transient fields, and the custom writeObject and readObject
 * append them after the default fields. The string constants list codes for ad type, platform,
 * source and feed template.
 */
package com.elrevia.mobads.plugin.entity;

import android.text.TextUtils;

import com.elrevia.mobads.plugin.b.ErrorLogger;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告配置项
 */
public class AdConfig implements Serializable {

    /**
     * 状态：已停止
     */
    public static final int STATUS_STOPPED = 0;

    /**
     * These flags are compared as text because sliderShow and similar values are stored as
     * strings, not booleans.
     */
    public static final String PL_ENABLE_TRUE = "true";
    public static final String SLIDERSHOW_TRUE = "true";

    /**
     * 广告类型：全屏
     */
    public final static String AD_TYPE_FULL = "KP";
    /**
     * 广告类型：横幅广告
     */
    public final static String AD_TYPE_BANNER = "HF";
    /**
     * 广告类型：原生广告
     */
    public final static String AD_TYPE_NATIVE = "XXL";
    /**
     * 广告类型：插屏
     */
    public final static String AD_TYPE_POPUP = "CP";
    public final static String AD_TYPE_CONTENT_UNION_NEWS = "CONTENT_UNION_NEWS";
    public final static String AD_TYPE_J_VIDEO = "J_VIDEO";

    /**
     * 平台：安卓
     */
    public final static String PLATFORM_ANDROID = "android";

    /**
     * 广告来源：H5
     */
    public final static String SOURCE_H5 = "h5";
    /**
     * 广告来源：ZH
     */
    public final static String SOURCE_ZH = "ZH";
    /**
     * 广告来源：dianke
     */
    public final static String SOURCE_DK = "dianke";
    /**
     * 广告来源：广点通
     */
    public final static String SOURCE_GDT = "gdt";
    /**
     * 广告来源：快手
     */
    public final static String SOURCE_MH = "kuaishou";
    /**
     * 广告来源：头条
     */
    public final static String SOURCE_TT = "toutiao";
    /**
     * 广告来源：飞马
     */
    public final static String SOURCE_FEIMA = "feima";
    /**
     * 广告来源：百度
     */
    public final static String SOURCE_BAIDU = "baidu";
    /**
     * 广告来源：gongxing
     */
    public final static String SOURCE_BTM = "gongxing";
    /**
     * 广告来源：kuaichuan
     */
    public final static String SOURCE_KUAICHUAN = "kuaichuan";
    /**
     * 广告来源：OneWay
     */
    public final static String SOURCE_ONEWAY = "oneway";
    /**
     * 广告来源：FACEBOOK
     */
    public final static String SOURCE_FACEBOOK = "facebook";
    /**
     * 广告来源：HippoAD
     */
    public final static String SOURCE_HIPPO = "hippoad";
    /**
     * 广告来源：Sigmob
     */
    public final static String SOURCE_SIGMOB = "sigmob";

    /**
     * 信息流模板：一张大图
     */
    public final static String TEMPLATE_XXL_ONE = "XXL_ONE";

    /**
     * 信息流模板：上下结构，图在下
     */
    public final static String TEMPLATE_XXL_T_B = "XXL_T_B";

    /**
     * 信息流模板：上下结构，图在上
     */
    public final static String TEMPLATE_XXL_B_T = "XXL_B_T";

    /**
     * 信息流模板：上下结构，3张图
     */
    public final static String TEMPLATE_XXL_T_P = "XXL_T_P";

    /**
     * 信息流模板：左右结构左图右文字
     */
    public final static String TEMPLATE_XXL_L_R = "XXL_L_R";

    /**
     * 信息流模板：左右结构右图左文字
     */
    public final static String TEMPLATE_XXL_R_L = "XXL_R_L";

    /**
     * Not filled by fromJson; only setCodeIdForTrack sets it.
     */
    private String codeIdForTrack;
    private String style;
    private String logServer;
    private String loginKey;
    private String source;
    private int status;
    private long updatedTime;
    private String appId;
    /**
     * The -1 default only survives for objects not built by fromJson, which stores 0 when
     * "sliderShowTime" is missing or not numeric.
     */
    private int sliderShowTime = -1;
    private String sliderShow;
    private String plServer;
    private String contentServer;
    private String enableg;
    private int minSDK;
    private String platform;
    private String accountId;
    private String codeId;
    private String apiServer;
    private String feimaSecret;
    private String h5link;
    /**
     * Exposed as getLocation and setLocation rather than under its own name.
     */
    private String slotType;
    private String sigmobAppKey;
    private String template;
    /**
     * Transient because JSONObject is not Serializable. It goes through the stream as text, or
     * null, in writeObject.
     */
    private transient JSONObject content;
    private NextData next;
    private String dkChannel;
    /**
     * Transient for the same reason as content, and restored by readObject.
     */
    private transient JSONArray campaigns;

    /**
     * Returns null for null or empty input and for any parse failure, which is logged. Missing
     * string keys become "" through optString, and missing numbers become 0.
     */
    public static AdConfig fromJson(String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            AdConfig adConfig = new AdConfig();
            // Text that is not a JSON object, such as "[]", throws here and ends in the catch
            // below with a null result.
            JSONObject jsonObject = new JSONObject(data);
            adConfig.source = jsonObject.optString("source");
            adConfig.h5link = jsonObject.optString("h5link");
            adConfig.appId = jsonObject.optString("appId");
            adConfig.codeId = jsonObject.optString("codeId");
            adConfig.style = jsonObject.optString("style");
            // A missing "updatedTime" gives 0.
            adConfig.updatedTime = jsonObject.optLong("updatedTime");
            adConfig.platform = jsonObject.optString("platform");
            // A missing "status" gives 0, which equals STATUS_STOPPED.
            adConfig.status = jsonObject.optInt("status");
            adConfig.slotType = jsonObject.optString("slotType");
            adConfig.sliderShow = jsonObject.optString("sliderShow");
            adConfig.sliderShowTime = jsonObject.optInt("sliderShowTime");
            adConfig.template = jsonObject.optString("template");
            adConfig.apiServer = jsonObject.optString("apiServer");
            adConfig.logServer = jsonObject.optString("logServer");
            adConfig.plServer = jsonObject.optString("plServer");
            adConfig.enableg = jsonObject.optString("enableg");
            adConfig.accountId = jsonObject.optString("accountId");
            // The JSON key is "gxLoKey", not "loginKey".
            adConfig.loginKey = jsonObject.optString("gxLoKey");
            // A missing "minSDK" gives 0.
            adConfig.minSDK = jsonObject.optInt("minSDK");
            adConfig.contentServer = jsonObject.optString("contentServer");
            adConfig.content = jsonObject.optJSONObject("content");
            // feimaSecret and sigmobAppKey both read the "secret" key, so after parsing they
            // always hold the same text.
            adConfig.feimaSecret = jsonObject.optString("secret");
            adConfig.sigmobAppKey = jsonObject.optString("secret");
            // The JSON key "channel" feeds dkChannel.
            adConfig.dkChannel = jsonObject.optString("channel");
            // next stays null when the key is absent or not an object. When it is present, each of
            // its missing keys becomes "".
            JSONObject nextJson = jsonObject.optJSONObject("next");
            if (nextJson != null) {
                adConfig.next = new NextData();
                adConfig.next.appId = nextJson.optString("appId");
                adConfig.next.codeId = nextJson.optString("codeId");
                adConfig.next.source = nextJson.optString("source");
            }
            // Null when "campaigns" is missing or not an array. Its entries are kept unparsed.
            adConfig.campaigns = jsonObject.optJSONArray("campaigns");
            return adConfig;
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * Returns the first campaign as a JSONObject. For campaigns [{"id":1},{"id":2}] it gives
     * {"id":1}. It returns null for a null config, a missing or empty array, or a first element
     * that is not an object.
     */
    public static JSONObject getDefAd(AdConfig config) {
        if (config == null) {
            return null;
        }
        JSONArray campaigns = config.getCampaigns();
        if (campaigns != null && campaigns.length() > 0) {
            return campaigns.optJSONObject(0);
        }
        return null;
    }

    public String getCodeIdForTrack() {
        return codeIdForTrack;
    }

    public void setCodeIdForTrack(String codeIdForTrack) {
        this.codeIdForTrack = codeIdForTrack;
    }

    public String getLogServer() {
        return logServer;
    }

    public void setLogServer(String logServer) {
        this.logServer = logServer;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getH5link() {
        return h5link;
    }

    public void setH5link(String h5link) {
        this.h5link = h5link;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public NextData getNext() {
        return next;
    }

    public void setNext(NextData next) {
        this.next = next;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    /**
     * Returns the value read from the JSON key "slotType".
     */
    public String getLocation() {
        return slotType;
    }

    public void setLocation(String location) {
        this.slotType = location;
    }

    /**
     * Despite the name, it returns text. Callers compare it with SLIDERSHOW_TRUE ("true").
     */
    public String isSliderShow() {
        return sliderShow;
    }

    public void setSliderShow(String sliderShow) {
        this.sliderShow = sliderShow;
    }

    public int getSliderShowTime() {
        return sliderShowTime;
    }

    public void setSliderShowTime(int sliderShowTime) {
        this.sliderShowTime = sliderShowTime;
    }

    /**
     * accountId, loginKey, contentServer, content, feimaSecret, sigmobAppKey and dkChannel have
     * getters only, so only fromJson or deserialization sets them.
     */
    public String getAccountId() {
        return accountId;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getPlServer() {
        return plServer;
    }

    public void setPlServer(String plServer) {
        this.plServer = plServer;
    }

    public String getEnableg() {
        return enableg;
    }

    public void setEnableg(String enableg) {
        this.enableg = enableg;
    }

    public String getApiServer() {
        return apiServer;
    }

    public void setApiServer(String apiServer) {
        this.apiServer = apiServer;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public int getMinSDK() {
        return minSDK;
    }

    public void setMinSDK(int minSDK) {
        this.minSDK = minSDK;
    }

    public String getContentServer() {
        return contentServer;
    }

    public JSONObject getContent() {
        return content;
    }

    public String getFeimaSecret() {
        return feimaSecret;
    }

    public String getSigmobAppKey() {
        return sigmobAppKey;
    }

    public JSONArray getCampaigns() {
        return campaigns;
    }

    public void setCampaigns(JSONArray campaigns) {
        this.campaigns = campaigns;
    }

    public String getDkChannel() {
        return dkChannel;
    }

    /**
     * The JSON fields are not serializable, so they are written as their JSON text.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Writes the non-transient fields first, then content and campaigns in that fixed order.
        // readObject must read them in the same order.
        out.defaultWriteObject();
        // A null field is written as a null object, so the reader rebuilds null instead of an
        // empty JSON value.
        out.writeObject(content == null ? null : content.toString());
        out.writeObject(campaigns == null ? null : campaigns.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The casts assume the stream came from writeObject: content text first, campaigns text
        // second.
        String contentText = (String) in.readObject();
        String campaignsText = (String) in.readObject();
        // Malformed JSON text is rethrown as InvalidObjectException, an IOException, so callers
        // handle it like any other stream error.
        try {
            content = contentText == null ? null : new JSONObject(contentText);
            campaigns = campaignsText == null ? null : new JSONArray(campaignsText);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    /**
     * Holds the appId, codeId and source read from the "next" object. All its fields are strings,
     * so default serialization is enough.
     */
    public static class NextData implements Serializable {
        private String appId;
        private String codeId;
        private String source;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getCodeId() {
            return codeId;
        }

        public void setCodeId(String codeId) {
            this.codeId = codeId;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }

    /**
     * A serializable holder of six string fields, one for each accessor pair below. Nothing in
     * AdConfig fills it, since campaigns stay raw JSON.
     */
    public static class DefaultData implements Serializable {
        private String campaignId;
        private String title;
        private String description;
        private String source;
        private String clickUrl;
        private String imgSrc;

        public String getCampaignId() {
            return campaignId;
        }

        public void setCampaignId(String campaignId) {
            this.campaignId = campaignId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public String getImgSrc() {
            return imgSrc;
        }

        public void setImgSrc(String imgSrc) {
            this.imgSrc = imgSrc;
        }
    }
}
