/*
 * Fetches the current user's protocol agreement status with an empty JSON body. It reads the data
 * object of the response into a UserProtocolInfo, wrapped in a UserProtocolResult.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.domain.UserProtocolInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserProtocolRequest extends PureJSONRequest<GetUserProtocolRequest.UserProtocolResult> {

    public GetUserProtocolRequest() {
        super(UrlUtils.buildUrl("gateway/openorg/protocol/getUserProtocolInfo"), null);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // The request body is always the empty object {}.
        return json.toString();
    }


    @Override
    protected UserProtocolResult parse(String jsonStr) throws ParseException {
        // A result is always returned: a null response, or one without a data object, yields an
        // info object left at its field defaults.
        UserProtocolResult userProtocolResult = new UserProtocolResult();
        UserProtocolInfo userProtocolInfo = new UserProtocolInfo();
        try {
            if (jsonStr != null) {
                JSONObject dataJson = new JSONObject(jsonStr);
                JSONObject userProtocols = dataJson.optJSONObject("data");
                if (userProtocols != null) {
                    // A missing isAgree counts as agreed, missing protocolId and protocolUrl
                    // become empty strings, and a missing status becomes 0.
                    userProtocolInfo.isAgree = userProtocols.optBoolean("isAgree", true);
                    userProtocolInfo.protocolId = userProtocols.optString("protocolId");
                    userProtocolInfo.protocolUrl = userProtocols.optString("protocolUrl");
                    userProtocolInfo.status = userProtocols.optInt("status");
                }
            }
        } catch (Exception e) {
            // Only invalid JSON text can throw here, because the opt getters do not throw; it
            // surfaces as a ParseException.
            throw new ParseException(e);
        }
        userProtocolResult.protocolInfo = userProtocolInfo;
        return userProtocolResult;
    }
    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    /**
     * As a non-static inner class, each instance is bound to the request that created it.
     */
    public class UserProtocolResult {
        public UserProtocolInfo protocolInfo;
    }
}
