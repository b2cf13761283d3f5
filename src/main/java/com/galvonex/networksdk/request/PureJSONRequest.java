/*
 * A POST (method 1) whose body is the subclass's getPureJSON text, sent as UTF-8 JSON. It replaces
 * Request's form body, so getParams is not sent.
 */
package com.galvonex.networksdk.request;

import com.galvonex.networksdk.network.Response;

import org.json.JSONException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A POST whose body is the JSON text of getPureJSON().
 */
public abstract class PureJSONRequest<T> extends Request<T> {

    public PureJSONRequest(String url, Response.Listener<T> listener) {
        super(1, url, listener);
    }

    public abstract String getPureJSON() throws JSONException;

    @Override
    public RequestBody getBody() throws JSONException {
        // A JSONException thrown here escapes into perform and comes back as an error Response.
        return RequestBody.create(MediaType.get("application/json; charset=utf-8"), getPureJSON());
    }
}
