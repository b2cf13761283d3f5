/*
 * Page operation for video meetings. CreateMeetingOperation does the request and reply, and this
 * class supplies a new VideoCreateMeetingImpl per call, leaving the page's params unchanged.
 */
package com.galvonex.meeting.video.js;

import android.app.Activity;

import com.galvonex.meeting.common.create.AbsCreateMeetingImpl;
import com.galvonex.meeting.common.create.CreateMeetingOperation;
import com.galvonex.meeting.video.unify.VideoCreateMeetingImpl;

public class CreateVideoMeetingOperation extends CreateMeetingOperation {

    public CreateVideoMeetingOperation(Activity activity, Object... parameter) {
        super(activity, parameter);
    }

    @Override
    protected AbsCreateMeetingImpl createImpl() {
        return new VideoCreateMeetingImpl();
    }
}
