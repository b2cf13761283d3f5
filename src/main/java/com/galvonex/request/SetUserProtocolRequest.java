/*
 * Saves the user's agreement to a protocol by sending its protocolId; the response body is
 * ignored, and the listener receives null.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserProtocolRequest extends PureJSONRequest<Void> {
    private String protocolId;

    public SetUserProtocolRequest(Response.Listener<Void> listener) {
        super(UrlUtils.buildUrl("gateway/openorg/protocol/saveUserProtocolInfo"), listener);

    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // setProtocolId must be called before the body is built. With a null id, org.json's put
        // removes the key and the body becomes {}.
        json.put("protocolId", protocolId);
        return json.toString();
    }

    @Override
    protected Void parse(String jsonStr) throws ParseException {
        // Nothing is read from the response.
        return null;
    }

    public void setProtocolId(String protocolId) {
        this.protocolId = protocolId;
    }
}
