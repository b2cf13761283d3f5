/*
 * Posts an empty JSON body to the one-key deal endpoint; the reply is not parsed.
 */
package com.galvonex.todonoticenew.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.PureJSONRequest;

/**
 * Deals with all of the user's open notifications at once.
 */
public class TodoNoticeOneKeyDealRequest extends PureJSONRequest<Void> {

    public TodoNoticeOneKeyDealRequest() {
        super(UrlUtils.getFullUrl("openapi/client/v1/newtodo/mobile/oneKeyDeal"), null);
    }

    @Override
    public String getPureJSON() {
        // The endpoint takes no fields.
        return "{}";
    }

    @Override
    protected Void parse(String jsonStr) throws ParseException {
        return null;
    }
}
