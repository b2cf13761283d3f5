package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.bridge.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.JsResponse;

/**
 * One call from the page: the runtime makes it with the page's activity and runs it; the response
 * stays with the operation so that a later activity result can answer the page.
 */
public abstract class BaseJsOperation {
    protected final Activity mActivity;
    protected JsResponse mResponse;

    public BaseJsOperation(Activity activity, Object... parameter) {
        mActivity = activity;
    }

    public void run(JsRequest request, JsResponse response) throws Exception {
        mResponse = response;
        handle(request, response);
    }

    public abstract void handle(JsRequest request, JsResponse response) throws Exception;
}
