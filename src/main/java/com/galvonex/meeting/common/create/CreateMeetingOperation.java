/*
 * Bridges a page's create-meeting call to an AbsCreateMeetingImpl. handle marks the response
 * asynchronous, starts a fresh impl from createImpl with the result of params(), and answers once
 * the impl's callback fires.
 */
package com.galvonex.meeting.common.create;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.bridge.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面发起会议：交给对应的 AbsCreateMeetingImpl，创建结果（meetingId）返回页面
 */
public abstract class CreateMeetingOperation extends BaseJsOperation {

    public CreateMeetingOperation(Activity activity, Object... parameter) {
        super(activity, parameter);
    }

    protected abstract AbsCreateMeetingImpl createImpl();

    /**
     * Hook for subclasses to change what is sent; by default it passes the page's params as they
     * are.
     */
    protected JSONObject params(JsRequest request) throws JSONException {
        return request.getParams();
    }

    @Override
    public void handle(JsRequest request, final JsResponse response) throws Exception {
        response.setAsync(true);
        final AbsCreateMeetingImpl impl = createImpl();
        impl.setCreateCallback(new AbsCreateMeetingImpl.CreateCallback() {
            @Override
            public void onCreateFinished() {
                // A null id means the create failed, so the page gets a failure with an empty
                // message; otherwise it gets {"meetingId": id}.
                if (impl.getMeetingId() == null) {
                    response.onFail("");
                    return;
                }
                try {
                    response.onSuccess(new JSONObject().put("meetingId", impl.getMeetingId()));
                } catch (JSONException e) {
                    response.onFail(e.getMessage());
                }
            }
        });
        impl.start(mActivity, params(request));
    }
}
