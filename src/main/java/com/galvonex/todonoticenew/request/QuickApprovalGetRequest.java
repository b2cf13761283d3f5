package com.galvonex.todonoticenew.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.Request;

/**
 * GET of a ticket URL that approves an item.
 */
public class QuickApprovalGetRequest extends Request<Void> {

    public QuickApprovalGetRequest(String url) {
        super(0, url, null);
    }

    @Override
    protected Void parse(String jsonStr) throws ParseException {
        return null;
    }
}
