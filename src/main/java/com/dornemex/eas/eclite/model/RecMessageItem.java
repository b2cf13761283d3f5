package com.dornemex.eas.eclite.model;

/**
 * A chat message: type, content, parameters as JSON.
 */
public class RecMessageItem {
    public String msgId;
    public int msgType;
    public String content;
    public String paramJson;
}
