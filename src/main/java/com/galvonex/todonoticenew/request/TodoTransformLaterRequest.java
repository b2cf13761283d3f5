package com.galvonex.todonoticenew.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONObject;

public class TodoTransformLaterRequest extends PureJSONRequest<Void> {
    /**
     * Public and set by the caller after construction. If it is still null, org.json's put removes
     * the key, so the body becomes "{}".
     */
    public String todosourceid;

    public TodoTransformLaterRequest(Response.Listener<Void> listener) {
        super(UrlUtils.getFullUrl("openapi/client/v1/newtodo/mobile/changeToLater"), listener);
    }

    @Override
    public String getPureJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("todosourceid", todosourceid);
        } catch (Exception ignored) {
        }
        return jsonObject.toString();
    }

    @Override
    protected Void parse(String result) throws ParseException {
        // Success reaches the listener with null whatever the server returned.
        return null;
    }
}
