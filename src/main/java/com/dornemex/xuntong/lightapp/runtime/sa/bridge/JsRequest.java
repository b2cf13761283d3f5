package com.dornemex.xuntong.lightapp.runtime.sa.bridge;

import org.json.JSONObject;

/** The parameters the page passed with a bridge call. */
public class JsRequest {
    private final JSONObject params;

    public JsRequest(JSONObject params) {
        this.params = params;
    }

    public JSONObject getParams() {
        return params;
    }
}
