package com.galvonex.todonoticenew.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets flags of one item: read, later, deal, delete (1 or 0). A flag left at -1 is not sent and
 * stays as it is on the server.
 */
public class TodoNoticeActionRequest extends PureJSONRequest<Void> {
    public String todosourceid;
    public int read = -1;
    public int later = -1;
    public int deal = -1;
    public int delete = -1;

    public TodoNoticeActionRequest(Response.Listener<Void> listener) {
        super(UrlUtils.getFullUrl("openapi/client/v1/newtodo/mobile/todoAction"), listener);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject().put("todosourceid", todosourceid);
        String[] names = {"read", "later", "deal", "delete"};
        int[] values = {read, later, deal, delete};
        for (int i = 0; i < names.length; i++) {
            if (values[i] >= 0) {
                json.put(names[i], values[i]);
            }
        }
        return json.toString();
    }

    @Override
    protected Void parse(String jsonStr) throws ParseException {
        return null;
    }
}
