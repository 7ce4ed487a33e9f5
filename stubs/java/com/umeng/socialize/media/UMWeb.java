/*
 * Stand-in for the UMeng share SDK (com.umeng.socialize), which no registry serves: a web page to share.
 */
package com.umeng.socialize.media;

public class UMWeb {

    private final String url;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The thumbnail is discarded in this stub. The real UMWeb keeps it to show with the shared
     * link.
     */
    public void setThumb(UMImage thumb) {
    }

    public String getText() {
        return title + "\n" + description + "\n" + url;
    }
}
