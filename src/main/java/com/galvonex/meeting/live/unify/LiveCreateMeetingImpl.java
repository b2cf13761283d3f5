/*
 * Creates meetings of type live through the request AbsCreateMeetingImpl sends.
 */
package com.galvonex.meeting.live.unify;

import com.galvonex.meeting.common.create.AbsCreateMeetingImpl;

public class LiveCreateMeetingImpl extends AbsCreateMeetingImpl {

    @Override
    protected String getMeetingType() {
        return "live";
    }
}
