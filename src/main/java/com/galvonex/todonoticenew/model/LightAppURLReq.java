/*
 * Request that acquires a ticket URL for an app. The caller sets mid, appid and urlParam, the
 * request sends them as parameters to a fixed ticket endpoint, and the response body is parsed
 * into a TicketUrlResult that reaches the listener. Parsing never throws: when the JSON is
 * malformed, the stack trace is printed and an empty result is returned.
 */
package com.galvonex.todonoticenew.model;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LightAppURLReq extends Request<LightAppURLReq.TicketUrlResult> {
    private String mid;
    private String appid;
    private String urlParam;

    public LightAppURLReq(Response.Listener<TicketUrlResult> listener) {
        super(1, UrlUtils.buildUrl("/openapi/v1/ticket/acquire.json"), listener);
    }

    @Override
    public Map<String, String> getParams() {
        // All three keys are always put, even when a setter was never called; their values are
        // then null.
        Map<String, String> params = new HashMap<>();
        params.put("mid", mid);
        params.put("appid", appid);
        params.put("urlParam", urlParam);
        return params;
    }

    @Override
    protected TicketUrlResult parse(String responseString) throws ParseException {
        TicketUrlResult urlResult = new TicketUrlResult();
        try {
            // On JSONException, the fresh result is returned with url still null, which callers
            // test for.
            JSONObject jsonObject = new JSONObject(responseString);
            urlResult.parseJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return urlResult;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setUrlParam(String urlParam) {
        this.urlParam = urlParam;
    }

    public static class TicketUrlResult {
        public void parseJson(JSONObject jsonObject) {
            // optString gives an empty string rather than null for a missing key.
            url = jsonObject.optString("url");
            titleBgColor = jsonObject.optString("titleBgColor");
            titlePbColor = jsonObject.optString("titlePbColor");
        }

        private String url;
        private String titlePbColor;
        private String titleBgColor;

        public String getUrl() {
            return url;
        }
    }
}
