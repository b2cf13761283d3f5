/*
 * Page operation for live meetings. CreateMeetingOperation does the request and reply, and this
 * class only supplies a new LiveCreateMeetingImpl for each call.
 */
package com.galvonex.meeting.live.js;

import android.app.Activity;

import com.galvonex.meeting.common.create.AbsCreateMeetingImpl;
import com.galvonex.meeting.common.create.CreateMeetingOperation;
import com.galvonex.meeting.live.unify.LiveCreateMeetingImpl;

public class CreateLiveOperation extends CreateMeetingOperation {

    public CreateLiveOperation(Activity activity, Object... parameter) {
        super(activity, parameter);
    }

    @Override
    protected AbsCreateMeetingImpl createImpl() {
        return new LiveCreateMeetingImpl();
    }
}
