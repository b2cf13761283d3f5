package com.galvonex.todonoticenew.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.todonoticenew.data.QuickApprovalResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickApprovalRequest extends PureJSONRequest<QuickApprovalResult> {

    /**
     * Stored by reference as passed to the constructor and read only when the body is built.
     */
    private List<String> sourceIds;

    public QuickApprovalRequest(List<String> sourceIds, Response.Listener<QuickApprovalResult> listener) {
        super(UrlUtils.getFullUrl("openapi/client/v1/newtodo/mobile/batchApproveTodos"), listener);
        this.sourceIds = sourceIds;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray(sourceIds);
        jsonObject.putOpt("todosourceids", array);
        return jsonObject.toString();
    }

    @Override
    protected QuickApprovalResult parse(String result) throws ParseException {
        // Any failure while mapping the text, such as malformed JSON, is rethrown as
        // ParseException, so the request layer sees only one failure type.
        try {
            Gson gson = new Gson();
            return gson.fromJson(result, QuickApprovalResult.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
