/*
 * Holds either a payload or a message. Both start as null, and a null getData is how callers
 * detect failure.
 */
package com.elrevia.mobads.plugin.pi.util.executor;

public class Result<T> {

    private T data;
    private String msg;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
