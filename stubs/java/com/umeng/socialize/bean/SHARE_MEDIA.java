/*
 * Stand-in for the UMeng share SDK (com.umeng.socialize), which no registry serves: the platforms.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * This stub has only WEIXIN_CIRCLE. The real SDK's enum lists many platforms, such as WEIXIN,
     * QQ and SINA.
     */
    WEIXIN_CIRCLE
}
