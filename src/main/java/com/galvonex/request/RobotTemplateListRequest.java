/*
 * Asks the server for robot templates, optionally filtered by business type, and parses the
 * response into a list of RobotTemplate with the shared Gson.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.robot.request.bean.RobotTemplate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotTemplateListRequest extends PureJSONRequest<List<RobotTemplate>> {
    private int bizType = -1;

    public RobotTemplateListRequest(int bizType, Response.Listener<List<RobotTemplate>> listener) {
        super(UrlUtils.buildUrl("/xuntong/ecLite/convers/getRobotTemplateList"), listener);
        this.bizType = bizType;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // Zero or more sends the filter, so bizType 2 gives {"bizType":2}. A negative value sends
        // {} with no bizType key.
        if (this.bizType >= 0) {
            JSONObject json = new JSONObject();
            json.put("bizType", bizType);
            return json.toString();
        } else {
            return "{}";
        }
    }

    @Override
    protected List<RobotTemplate> parse(String jsonStr) throws ParseException {
        Gson gson = GsonUtils.getGson();
        try {
            // The anonymous TypeToken subclass keeps the generic List<RobotTemplate> type for
            // Gson. An empty body gives null rather than an exception.
            return gson.fromJson(jsonStr, new TypeToken<List<RobotTemplate>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParseException(e);
        }
    }

}
