package com.vivo.push.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vivo push SDK's clicked notification: its id and its custom parameters.
 */
public class UPSNotificationMessage {
    private long msgId;
    private Map<String, String> params = new HashMap<>();

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
