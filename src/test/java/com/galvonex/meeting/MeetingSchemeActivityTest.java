/*
 * Drives MeetingSchemeActivity through view intents. The start method is asked to launch it from
 * the home activity, and the intent it produced is then built into a real activity. The test waits
 * for that activity to finish before reading the meetings the StubServer recorded.
 */
package com.galvonex.meeting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galvonex.TestServer;
import com.galvonex.meeting.scheme.MeetingSchemeActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingSchemeActivityTest {

    private final Activity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();

    private Activity open(String uri) {
        // A null uri gives an intent with no data, which is the no-data case checked below.
        MeetingSchemeActivity.start(home, new Intent(Intent.ACTION_VIEW, uri == null ? null : Uri.parse(uri)));
        Intent started = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(MeetingSchemeActivity.class, started).setup().get();
    }

    @Test
    public void schemeTypeCreatesThatMeeting() throws Exception {
        StubServer server = TestServer.start(new File("stubs/server/files"));
        try {
            // type=2 must create a live meeting, while a URI without a type must create an audio
            // one; ids follow creation order.
            Activity live = open("cloudhub://meeting/create?type=2");
            TestServer.idleUntil(live::isFinishing);
            assertEquals("live by token-" + server.getPort(), server.meetings().get("m1"));

            Activity audio = open("cloudhub://meeting/create");
            TestServer.idleUntil(audio::isFinishing);
            assertEquals("audio by token-" + server.getPort(), server.meetings().get("m2"));

            // no data, or an unknown type: nothing is created
            assertTrue(open(null).isFinishing());
            assertTrue(open("cloudhub://meeting/create?type=9").isFinishing());
            // Only the two earlier meetings exist, so the no-data and type=9 launches created
            // nothing.
            assertEquals(2, server.meetings().size());
        } finally {
            server.stop();
        }
    }
}
