package com.melvenix.android.ui.push;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.galvonex.TestServer;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.vivo.push.model.UPSNotificationMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private static final String CONTENT = "{\"groupId\":\"g1\",\"content\":\"hi\",\"pushId\":\"p7\"}";

    private PushMessage openedMessage() {
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeMainFragmentActivity.class.getName(), opened.getComponent().getClassName());
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, opened).setup().get();
        assertEquals("hi", ((TextView) ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        return (PushMessage) opened.getSerializableExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE");
    }

    @Test
    public void oppoClickOpensPushMessageAndFinishes() {
        Intent click = new Intent(app, PushActivity.class).putExtra("content", CONTENT);
        assertTrue(Robolectric.buildActivity(PushActivity.class, click).setup().get().isFinishing());
        PushMessage message = openedMessage();
        assertEquals("p7", message.pushId);
        assertEquals("g1", message.groupId);

        // without content nothing is opened
        assertTrue(Robolectric.buildActivity(PushActivity.class, new Intent(app, PushActivity.class).putExtra("pushId", "p8"))
                .setup().get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void vivoRegistersTokenAndOpensClickedMessage() throws Exception {
        StubServer server = TestServer.start(new File("stubs/server/files"));
        try {
            VivoPushMessageReceiver receiver = new VivoPushMessageReceiver();
            receiver.onReceiveRegId(app, "");
            receiver.onReceiveRegId(app, "reg-1");
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            assertEquals("fail", broadcasts.get(0).getStringExtra("vivo"));
            assertEquals("success", broadcasts.get(1).getStringExtra("vivo"));
            assertEquals("reg-1", app.getSharedPreferences("emp_app_prefs", 0).getString("vivo_push_regid", null));
            TestServer.idleUntil(() -> !VivoPushMessageReceiver.regestering.get());
            assertEquals("Vivo:reg-1", server.deviceToken("token-" + server.getPort()));

            UPSNotificationMessage click = new UPSNotificationMessage();
            click.setMsgId(42);
            click.getParams().put("content", CONTENT);
            receiver.onNotificationMessageClicked(app, click);
            assertEquals("42", openedMessage().pushId);
        } finally {
            server.stop();
        }
    }
}
