/*
 * Requests the portal order info for the current user's open eid and parses the JSON response
 * directly into a PortalCtoModel with a new Gson instance.
 */
package com.galvonex.portal.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

public class PortalInfoRequest extends Request<PortalCtoModel> {

    public PortalInfoRequest(Response.Listener<PortalCtoModel> listener) {
        // Method code 1 is used here, where the download request in this code passes 0.
        super(1, UrlUtils.buildUrl("/cloudportal/portalOrderRest/getPortalOrderInfoByEid"), listener);
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        // The eid is read from Me each time getParams runs, so it reflects the current user at
        // that moment.
        params.put("eid", Me.get().open_eid);
        return params;
    }

    @Override
    protected PortalCtoModel parse(String jsonStr) throws ParseException {
        try {
            return new Gson().fromJson(jsonStr, PortalCtoModel.class);
        } catch (Exception e) {
            // Any failure, including malformed JSON, becomes a ParseException that wraps the
            // original exception.
            throw new ParseException(e);
        }
    }
}
