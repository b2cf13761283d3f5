/*
 * Creates meetings of type audio through the request AbsCreateMeetingImpl sends.
 */
package com.galvonex.meeting.audio.unify;

import com.galvonex.meeting.common.create.AbsCreateMeetingImpl;

public class AudioCreateMeetingImpl extends AbsCreateMeetingImpl {

    @Override
    protected String getMeetingType() {
        return "audio";
    }
}
