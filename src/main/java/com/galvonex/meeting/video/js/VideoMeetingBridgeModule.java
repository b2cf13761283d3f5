/*
 * Registers the video meeting JS operations with the bridge: createVideoMeeting and
 * createThirdVideoMeeting each map to their own handler class. The plain-operation and options
 * hooks do nothing.
 */
package com.galvonex.meeting.video.js;

import android.content.Context;

import com.dornemex.xuntong.lightapp.runtime.sa.common.IJsBridgeModule;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;

import java.util.Map;

public class VideoMeetingBridgeModule implements IJsBridgeModule {
    @Override
    public void registerBaseJsOperation(Map<String, Class<? extends BaseJsOperation>> jsOperationMap) {
        jsOperationMap.put("createVideoMeeting", CreateVideoMeetingOperation.class);
        // Names are map keys, so each JS call name resolves to one handler class, and the last put
        // for a name wins.
        jsOperationMap.put("createThirdVideoMeeting", CreateThirdVideoMeetingOperation.class);
    }

    @Override
    public void registerBaseOperation(Map<String, Class<? extends BaseOperation>> operationMap) {

    }

    @Override
    public void applyOptions(Context context) {

    }
}
