package com.galvonex.todonoticenew.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.todonoticenew.data.TodoNoticeItem;
import com.galvonex.todonoticenew.data.TodoNoticeList;
import com.galvonex.todonoticenew.data.TodoNoticeSummary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * One page of to-do items of a type (0 notifications, 1 approvals, 2 processed), filtered by app
 * (appId, "" for all) and keyword. Paging (direction 1) asks for the items after todoSourceId.
 * The reply also carries the user's summary counts.
 */
public class TodoNoticeListRequest extends PureJSONRequest<TodoNoticeList> {
    /**
     * Sent as "" unless set, which asks for items from all apps.
     */
    public String appId = "";
    public int todoType;
    public String todoSourceId;
    public int direction;
    public String keyword;

    public TodoNoticeListRequest(Response.Callback<TodoNoticeList> callback) {
        super(UrlUtils.getFullUrl("openapi/client/v1/newtodo/mobile/todoList"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        return new JSONObject().put("appId", appId).put("todoType", todoType).putOpt("todoSourceId", todoSourceId)
                .put("direction", direction).putOpt("keyword", keyword).toString();
    }

    @Override
    protected TodoNoticeList parse(String jsonStr) throws ParseException {
        try {
            JSONObject json = new JSONObject(jsonStr);
            TodoNoticeList list = new TodoNoticeList();
            list.more = json.optBoolean("more");
            list.items = new LinkedHashMap<>();
            JSONArray array = json.optJSONArray("list");
            // A reply without a list gives an empty map, not an error.
            for (int i = 0; array != null && i < array.length(); i++) {
                TodoNoticeItem item = new TodoNoticeItem(array.getJSONObject(i));
                list.items.put(item.todosourceid, item);
            }
            list.summary = new TodoNoticeSummary(json.optJSONObject("summary"));
            return list;
        } catch (JSONException | NullPointerException e) {
            throw new ParseException(e);
        }
    }
}
