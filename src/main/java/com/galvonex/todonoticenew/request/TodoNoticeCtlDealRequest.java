package com.galvonex.todonoticenew.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts mId (the item's source item) to a button's ticket URL, which deals with the item.
 */
public class TodoNoticeCtlDealRequest extends Request<Void> {
    public String mId;

    public TodoNoticeCtlDealRequest(String url) {
        super(1, url, null);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mId", mId);
        return params;
    }

    @Override
    protected Void parse(String jsonStr) throws ParseException {
        return null;
    }
}
