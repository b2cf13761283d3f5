/*
 * A serializable push message, built by parseMessage from JSON text and the push id.
 */
package com.melvenix.android.domain;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 推送消息
 */
public class PushMessage implements Serializable {

    public String pushId;

    public String groupId;

    public String content;

    /**
     * @param content 推送内容：{"groupId", "content"}
     */
    public static PushMessage parseMessage(String content, String pushId) throws JSONException {
        JSONObject json = new JSONObject(content);
        PushMessage message = new PushMessage();
        message.pushId = pushId;
        // optString returns an empty string for a missing key, so groupId and content are never
        // null; only malformed JSON throws.
        message.groupId = json.optString("groupId");
        message.content = json.optString("content");
        return message;
    }
}
