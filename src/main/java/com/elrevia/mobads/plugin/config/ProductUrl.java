/*
 * Builds every SDK endpoint by appending a fixed path to one host. Swapping the host, as the tests
 * do with a local server, sends all requests there.
 */
package com.elrevia.mobads.plugin.config;

/**
 * The production URLs, all under one host.
 */
public class ProductUrl implements Urls {

    /**
     * The host is used as given, so a trailing slash would put a double slash into every path.
     */
    private final String host;

    public ProductUrl() {
        this("https://ad.example");
    }

    public ProductUrl(String host) {
        this.host = host;
    }

    @Override
    public String getAdConfigUrl() {
        return host + "/api/sdk/config";
    }

    @Override
    public String getAdUrl() {
        return host + "/api/sdk/ad";
    }

    @Override
    public String getContentAdUrl() {
        return host + "/api/content/news";
    }

    @Override
    public String getRecommendArticleUrl(String isDebug, String articleId) {
        // For example, isDebug "false" and articleId "a42" give host +
        // "/api/content/recommend/a42?debug=false"; neither part is URL-encoded.
        return host + "/api/content/recommend/" + articleId + "?debug=" + isDebug;
    }

    @Override
    public String getContentArticleDetailUrl(String type, String articleId) {
        return host + "/api/content/detail/" + type + "/" + articleId;
    }
}
