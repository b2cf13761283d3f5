/*
 * Connects the live-meeting feature to the JS bridge by mapping the JS operation name createLive
 * to its handler class; the plain-operation and options hooks do nothing.
 */
package com.galvonex.meeting.live.js;

import android.content.Context;

import com.dornemex.xuntong.lightapp.runtime.sa.common.IJsBridgeModule;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;

import java.util.Map;

public class LiveMeetingBridgeModule implements IJsBridgeModule {
    @Override
    public void registerBaseJsOperation(Map<String, Class<? extends BaseJsOperation>> jsOperationMap) {
        // A put with a name already present in the map replaces the earlier handler class.
        jsOperationMap.put("createLive", CreateLiveOperation.class);
    }

    @Override
    public void registerBaseOperation(Map<String, Class<? extends BaseOperation>> operationMap) {

    }

    @Override
    public void applyOptions(Context context) {

    }
}
