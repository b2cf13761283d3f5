/*
 * A JSON POST whose body is Gson's form of any object and whose result is the reply's data read by
 * Gson into tClass. newRequest and newEmptyRequest build it, and send queues it on NetManager.
 */
package com.galvonex.meeting.common.request;

import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.JsonParseException;

/**
 * Posts an object as JSON and reads the reply's data into tClass; with no class, the result is
 * null.
 */
public class ObjectJsonRequest<T> extends PureJSONRequest<T> {
    private final Object jsonObject;
    private final Class<T> tClass;

    public ObjectJsonRequest(String url, Response.Listener<T> listener, Object jsonObject, Class<T> tClass) {
        super(url, listener);
        this.jsonObject = jsonObject;
        this.tClass = tClass;
    }

    /**
     * Takes tClass before the body object, the reverse of the constructor's order.
     */
    public static <T> ObjectJsonRequest<T> newRequest(String url, Response.Listener<T> listener, Class<T> tClass, Object jsonObject) {
        return new ObjectJsonRequest<>(url, listener, jsonObject, tClass);
    }

    public static ObjectJsonRequest<String> newEmptyRequest(String url, RequestCallback<String> callback, Object jsonObject) {
        // With tClass null, parse always gives null, so the callback's onSuccess receives null
        // whatever the data holds.
        return new ObjectJsonRequest<>(url, callback, jsonObject, null);
    }

    @Override
    public String getPureJSON() {
        return GsonUtils.getGson().toJson(jsonObject);
    }

    @Override
    protected T parse(String jsonStr) throws ParseException {
        try {
            return tClass == null ? null : GsonUtils.getGson().fromJson(jsonStr, tClass);
        } catch (JsonParseException e) {
            throw new ParseException(e);
        }
    }

    public void send() {
        NetManager.getInstance().sendAsync(this);
    }
}
