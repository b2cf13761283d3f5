/*
 * Checks the live and video meeting bridge modules end to end. Both register their operations into
 * one map. Each operation is built by reflection against a real home activity and run with a fixed
 * title. The replies and the meetings the StubServer records are then compared. The looper is
 * pumped until a reply arrives, and a final call made after the server stops expects a failure
 * reply.
 */
package com.galvonex.meeting;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.bridge.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.galvonex.TestServer;
import com.galvonex.meeting.live.js.LiveMeetingBridgeModule;
import com.galvonex.meeting.video.js.VideoMeetingBridgeModule;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MeetingBridgeTest {

    private final Activity page = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();

    /** Calls a bridge operation as the light-app runtime does, and waits for its reply. */
    private JSONObject call(Map<String, Class<? extends BaseJsOperation>> operations, String name) throws Exception {
        // Operations are built through an (Activity, Object[]) constructor; a name missing from
        // the map makes get return null, and getConstructor then throws a NullPointerException.
        BaseJsOperation operation = operations.get(name).getConstructor(Activity.class, Object[].class)
                .newInstance(page, new Object[0]);
        final List<JSONObject> replies = new ArrayList<>();
        // Every reply is collected, but only the first is returned, and the request always carries
        // the title Weekly.
        operation.run(new JsRequest(new JSONObject().put("title", "Weekly")), new JsResponse(replies::add));
        TestServer.idleUntil(() -> !replies.isEmpty());
        return replies.get(0);
    }

    @Test
    public void pageCreatesMeetingsThroughTheBridge() throws Exception {
        Map<String, Class<? extends BaseJsOperation>> operations = new HashMap<>();
        new LiveMeetingBridgeModule().registerBaseJsOperation(operations);
        new VideoMeetingBridgeModule().registerBaseJsOperation(operations);

        StubServer server = TestServer.start(new File("stubs/server/files"));
        // The server's meeting records name the creator by the open token that TestServer.start
        // stored, which embeds the port.
        String user = "token-" + server.getPort();
        try {
            // Ids are expected in call order across both modules: m1, then m2, then m3.
            assertEquals("m1", call(operations, "createLive").getJSONObject("data").getString("meetingId"));
            assertEquals("m2", call(operations, "createVideoMeeting").getJSONObject("data").getString("meetingId"));
            assertTrue(call(operations, "createThirdVideoMeeting").getBoolean("success"));
            assertEquals("live by " + user, server.meetings().get("m1"));
            assertEquals("video by " + user, server.meetings().get("m2"));
            assertEquals("video (third party) by " + user, server.meetings().get("m3"));
        } finally {
            server.stop();
        }
        // the server gone: the page is told it failed
        assertFalse(call(operations, "createLive").getBoolean("success"));
    }
}
