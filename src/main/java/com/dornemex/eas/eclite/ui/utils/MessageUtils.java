/*
 * Reads pushId from a push's JSON content: a missing field gives "", and malformed JSON throws.
 */
package com.dornemex.eas.eclite.ui.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {

    /**
     * 推送内容中的 pushId
     */
    public static String parsePushId(String content) throws JSONException {
        return new JSONObject(content).optString("pushId");
    }
}
