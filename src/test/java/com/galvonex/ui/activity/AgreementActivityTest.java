/*
 * Robolectric tests of AgreementActivity against a StubServer started from a fixed directory. Each
 * test fetches the protocol through NetManager, opens the activity with it, and checks the result
 * both in the activity and by fetching the protocol again.
 */
package com.galvonex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.galvonex.TestServer;
import com.galvonex.domain.UserProtocolInfo;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.request.GetUserProtocolRequest;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.tellhow.yzj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start(new File("stubs/server/files"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static UserProtocolInfo fetchProtocol() {
        // blockingFirst waits on the calling thread for the first response, so the info is ready
        // before the activity opens.
        return NetManager.getInstance().rxRequest(new GetUserProtocolRequest()).blockingFirst().getResult().protocolInfo;
    }

    private static AgreementActivity open(UserProtocolInfo info) {
        Intent intent = new Intent().putExtra("userProtocolInfo", info);
        return Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
    }

    @Test
    public void agreeSavesOnServerAndMarksUser() throws Exception {
        UserProtocolInfo info = fetchProtocol();
        assertFalse(info.isAgree);
        final AgreementActivity activity = open(info);
        WebView webView = (WebView) activity.findViewById(R.id.wv_simple_webview);
        // The page shown is the URL taken from the protocol info.
        assertEquals(info.protocolUrl, shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.tv_agree).performClick();
        // Agreeing saves on the server and then finishes the activity; the wait lets the request
        // complete.
        TestServer.idleUntil(activity::isFinishing);

        // The local mark is kept in the user_prefs preferences, under a key for the user.
        assertTrue(activity.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).getBoolean("protocol_agreed_user-1", false));
        assertTrue(fetchProtocol().isAgree);
    }

    @Test
    public void disagreeExitsThroughHomeAndBackIsIgnored() {
        UserProtocolInfo info = fetchProtocol();
        AgreementActivity activity = open(info);
        // Back does nothing here, so the activity stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tv_disagree).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeMainFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The home activity, started with the intent from disagree, finishes itself during setup.
        assertTrue(Robolectric.buildActivity(HomeMainFragmentActivity.class, next).setup().get().isFinishing());
        assertFalse(fetchProtocol().isAgree);
    }
}
