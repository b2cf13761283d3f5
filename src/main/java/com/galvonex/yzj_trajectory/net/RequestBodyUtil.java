/*
 * Builds the JSON request bodies sent to the trajectory endpoints: one with the openid and today's
 * date, one with only the openid, and a batch upload holding one object per location.
 * createUpdateDataBody hands each location to data2Json, which adds the location's fields to the
 * user's openid and name. All three bodies use the application/json media type.
 */
package com.galvonex.yzj_trajectory.net;

import com.galvonex.yzj_trajectory.location.YZJLocation;
import com.galvonex.yzj_trajectory.utils.DateUtils;
import com.galvonex.yzj_trajectory.utils.LogUtils;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBodyUtil {
    /**
     * The date is taken from DateUtils when the body is built, so the request names the day it was
     * created on.
     */
    public static RequestBody createGetHasSignBody(String oid){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openid",oid);
            jsonObject.put("date", DateUtils.getCurrentDateString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If put throws, the stack trace is printed and the body is still sent with whatever keys
        // were set before the failure.
        return RequestBody.create(MediaType.parse("application/json"),jsonObject.toString());
    }

    public static RequestBody createGetSignBody(String oid){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openid",oid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("application/json"),jsonObject.toString());
    }

    /**
     * An empty list gives {"datas":[]}. Two locations give a datas array of two objects, each
     * repeating the same openid and username.
     */
    public static RequestBody createUpdateDataBody(List<YZJLocation> locations,String oid,String name){
        JSONArray jsonArray = new JSONArray();
        for (YZJLocation location : locations) {
            jsonArray.put(data2Json(location,oid,name));
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("datas",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole payload is logged before the body is returned.
        LogUtils.getInstance().d("jsonArray = " + jsonObject.toString());
        return RequestBody.create(MediaType.parse("application/json"),jsonObject.toString());
    }

    private static JSONObject data2Json(YZJLocation location,String oid,String name){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openid",oid);
            jsonObject.put("username",name);
            jsonObject.put("longitude",location.getLongitude());
            jsonObject.put("latitude",location.getLatitude());
            jsonObject.put("address",location.getAddress());
            // The JSON key "reason" carries getRemake(), so key names and getter names do not line
            // up one to one.
            jsonObject.put("reason",location.getRemake());
            jsonObject.put("time",location.getTime());
            jsonObject.put("type",location.getType());
            // fisexc is read directly as a field, not through a getter.
            jsonObject.put("fisexc",location.fisexc);
        } catch (Exception e) {
           
        }
        return jsonObject;
    }
}
