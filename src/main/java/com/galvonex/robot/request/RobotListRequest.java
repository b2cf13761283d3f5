/*
 * Requests a list of robot models and parses the JSON response with Gson into a generic List of
 * RobotCtoModel. Syntax errors are logged and rethrown as the network library's ParseException.
 */
package com.galvonex.robot.request;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonUtils;
import com.galvonex.meeting.common.request.ObjectJsonRequest;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.robot.request.bean.RobotCtoModel;

import java.util.List;

class RobotListRequest extends ObjectJsonRequest<List<RobotCtoModel>> {

    @Override
    protected List<RobotCtoModel> parse(String jsonStr) throws ParseException {
        try {
            // An anonymous TypeToken keeps the List element type, which a plain Class object for
            // List cannot carry.
            return GsonUtils.getGson().fromJson(jsonStr, new TypeToken<List<RobotCtoModel>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Wraps the cause of the Gson error, not the Gson exception itself.
            throw new ParseException(e.getCause());
        }

    }

    /**
     * RobotRequests passes the request info as the JSON body and null for tClass; parsing relies on
     * the TypeToken above.
     */
    public RobotListRequest(String url, Response.Listener<List<RobotCtoModel>> listener, Object jsonObject, Class<List<RobotCtoModel>> tClass) {
        super(url, listener, jsonObject, tClass);
    }
}
