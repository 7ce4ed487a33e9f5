/*
 * Defines the set of endpoints the SDK calls. Each method returns a full URL, and the two with
 * parameters splice their arguments into it.
 */
package com.elrevia.mobads.plugin.config;

public interface Urls {

    String getAdConfigUrl();

    String getAdUrl();

    String getContentAdUrl();

    /**
     * isDebug and articleId are part of the URL.
     */
    String getRecommendArticleUrl(String isDebug, String articleId);

    /**
     * type and articleId are part of the URL.
     */
    String getContentArticleDetailUrl(String type, String articleId);
}
