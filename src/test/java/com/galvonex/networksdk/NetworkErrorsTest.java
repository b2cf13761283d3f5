/*
 * Exercises how the network layer reports errors and what parse receives, against a StubServer
 * started fresh for each test. Requests go either through RequestDispatcher with a listener,
 * waiting on the main looper, or through NetManager's Rx call. The Rx call blocks for the first
 * Response, which holds either a result or an error.
 */
package com.galvonex.networksdk;

import com.galvonex.TestServer;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.RequestDispatcher;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.networksdk.request.Request;
import com.galvonex.request.SetUserProtocolRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkErrorsTest {
    private StubServer server;
    /**
     * Set by the listener in serverRefusalReachesOnFail; that test polls it until it is non-null.
     */
    private NetworkException failure;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start(new File("stubs/server/files"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T> Response<T> send(Request<T> request) {
        // blockingFirst waits on the calling thread, so no looper pumping is needed here.
        return NetManager.getInstance().rxRequest(request).blockingFirst();
    }

    /**
     * Builds a JSON request whose pure JSON is an empty object and whose parse returns the string
     * unchanged, so a test sees exactly what the layer passes in; raw sets what
     * handleRawResultData returns.
     */
    private static Request<String> echo(final String path, final boolean raw) {
        return new PureJSONRequest<String>(UrlUtils.buildUrl(path), null) {
            public String getPureJSON() {
                return "{}";
            }

            protected String parse(String jsonStr) {
                return jsonStr;
            }

            protected boolean handleRawResultData() {
                return raw;
            }
        };
    }

    @Test
    public void serverRefusalReachesOnFail() throws Exception {
        SetUserProtocolRequest request = new SetUserProtocolRequest(new Response.Listener<Void>() {
            protected void onSuccess(Void result) {
            }

            protected void onFail(NetworkException e) {
                failure = e;
            }
        });
        request.setProtocolId("protocol-0");
        RequestDispatcher.getInstance().execute(request);
        TestServer.idleUntil(() -> failure != null);
        assertTrue(failure instanceof ServerException);
        // The server's refusal message reaches onFail inside a ServerException.
        assertEquals("no such protocol: protocol-0", failure.getErrorMessage());
    }

    @Test
    public void badJsonAndErrorStatus() {
        Request<String> page = new Request<String>(0, UrlUtils.buildUrl("docrest/file/downloadfile/protocol.html"), null) {
            protected String parse(String jsonStr) {
                return jsonStr;
            }
        };
        // An HTML page is not JSON, so parsing fails; a missing file instead comes back as a
        // server error.
        assertTrue(send(page).getError() instanceof ParseException);
        assertTrue(send(echo("docrest/file/downloadfile/none.html", false)).getError() instanceof ServerException);
    }

    @Test
    public void parseGetsDataOrWholeBody() throws Exception {
        // With raw off, parse gets only the data object, without the success flag; with raw on, it
        // gets the whole body.
        JSONObject data = new JSONObject(send(echo("gateway/openorg/protocol/getUserProtocolInfo", false)).getResult());
        assertEquals("protocol-1", data.getString("protocolId"));
        assertFalse(data.has("success"));
        JSONObject body = new JSONObject(send(echo("gateway/openorg/protocol/getUserProtocolInfo", true)).getResult());
        assertEquals("protocol-1", body.getJSONObject("data").getString("protocolId"));
    }
}
