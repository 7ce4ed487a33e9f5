/*
 * Holds the answer to the update check. rc defaults to -1, so an answer without rc counts as
 * failed; only rc 0 counts as success.
 */
package com.zaldarel.unity.bean;

public class UpdateBean {

    private int rc = -1;
    private boolean need_update;
    private String new_ver;
    private String desc;
    private String link;

    public boolean isSuccess() {
        return rc == 0;
    }

    public boolean needUdpate() {
        return need_update;
    }

    public String getNew_ver() {
        return new_ver;
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }
}
