/*
 * Page operation that creates a video meeting as CreateVideoMeetingOperation does, but marks it in
 * the params as carried by a third party.
 */
package com.galvonex.meeting.video.js;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.bridge.JsRequest;

import com.galvonex.meeting.common.create.AbsCreateMeetingImpl;
import com.galvonex.meeting.common.create.CreateMeetingOperation;
import com.galvonex.meeting.video.unify.VideoCreateMeetingImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateThirdVideoMeetingOperation extends CreateMeetingOperation {

    public CreateThirdVideoMeetingOperation(Activity activity, Object... parameter) {
        super(activity, parameter);
    }

    @Override
    protected AbsCreateMeetingImpl createImpl() {
        return new VideoCreateMeetingImpl();
    }

    /**
     * 第三方视频会议：同样创建视频会议，并告知服务端由第三方承载
     */
    @Override
    protected JSONObject params(JsRequest request) throws JSONException {
        // Null params become an empty object, and thirdParty is then set, replacing any value the
        // page sent. Example: {"title":"x"} becomes {"title":"x","thirdParty":true}.
        JSONObject params = request.getParams() == null ? new JSONObject() : request.getParams();
        return params.put("thirdParty", true);
    }
}
