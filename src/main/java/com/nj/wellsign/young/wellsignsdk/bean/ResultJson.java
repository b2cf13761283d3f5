package com.nj.wellsign.young.wellsignsdk.bean;

/** The signing server's answer: code 0 is success, msg the reason otherwise. */
public class ResultJson {
    private int code;
    private String msg;
    private Object data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
