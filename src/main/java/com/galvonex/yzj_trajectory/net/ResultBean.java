/*
 * The fields have no setters; data has no getter and appears only in toString.
 */
package com.galvonex.yzj_trajectory.net;

/**
 * The server's reply: {"success": true|false, "msg": "...", "data": ...}.
 */
public class ResultBean {
    private boolean success;
    private String msg;
    private Object data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "ResultBean{success=" + success + ", msg=" + msg + ", data=" + data + "}";
    }
}
