/*
 * Builds the reply to one bridge call and passes it to the sink. onSuccess and onFail each create
 * a new {success, data, error} object, so every call of either one sends exactly one reply.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.bridge;

import org.json.JSONException;
import org.json.JSONObject;

/** The answer to one bridge call: {success, data, error}, handed to the page through the sink. */
public class JsResponse {
    public interface Sink {
        void send(JSONObject reply);
    }

    private final Sink sink;
    private boolean async;

    public JsResponse(Sink sink) {
        this.sink = sink;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public void onSuccess(JSONObject data) {
        send(true, data, null);
    }

    public void onFail(String error) {
        send(false, null, error);
    }

    private void send(boolean success, JSONObject data, String error) {
        JSONObject reply = new JSONObject();
        try {
            // Putting a null value leaves the key out, so a success reply has no error key and a
            // failure reply has no data key.
            reply.put("success", success).put("data", data).put("error", error);
        } catch (JSONException e) {
            // The keys are fixed and the values are a boolean, an object and a string, so no
            // JSONException is expected here; if one occurs it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        sink.send(reply);
    }
}
