/*
 * Creates meetings of type video through the request AbsCreateMeetingImpl sends.
 */
package com.galvonex.meeting.video.unify;

import com.galvonex.meeting.common.create.AbsCreateMeetingImpl;

public class VideoCreateMeetingImpl extends AbsCreateMeetingImpl {

    @Override
    protected String getMeetingType() {
        return "video";
    }
}
