/*
 * Sends a request built from a JSON object and parses the response text into a list whose element
 * type comes from the caller's TypeToken, using the shared Gson instance from GsonUtils.
 */
package com.galvonex.meeting.common.request;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;

import java.lang.reflect.Type;
import java.util.List;

public class ObjectJsonListRequest<T> extends ObjectJsonRequest<List<T>> {
    private Type mType;

    public ObjectJsonListRequest(String url, Response.Listener<List<T>> listener, Object jsonObject, TypeToken<?> typeToken) {
        super(url, listener, jsonObject, null);
        // Only the Type is kept from the token; for a list the caller passes something like new
        // TypeToken<List<Item>>(){}, which preserves the element type for Gson.
        mType = typeToken.getType();
    }

    @Override
    protected List<T> parse(String jsonStr) throws ParseException {
        try {
            List<T> list = GsonUtils.getGson().fromJson(jsonStr, mType);
            // Gson returns null for an empty document or the literal null, and that case is turned
            // into a parse failure rather than handed to the listener.
            if (null == list) {
                throw new ParseException(new Throwable());
            }
            return list;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new ParseException(e.getCause());
        }
    }
}
