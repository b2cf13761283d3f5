package com.galvonex;

import android.content.Context;
import android.os.Looper;

import com.melvenix.android.config.AppConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in in-process on a free port, points the app at it and logs a user in.
 */
public final class TestServer {

    public static StubServer start(File files) throws IOException {
        StubServer server = new StubServer(0, new File("stubs/server/protocol.json"), files);
        AppConfig.ip = "127.0.0.1:" + server.getPort();
        RuntimeEnvironment.getApplication().getSharedPreferences("account_prefs", Context.MODE_PRIVATE).edit()
                .putString("openToken", "token-" + server.getPort()).putString("userId", "user-1").commit();
        return server;
    }

    /** Runs the main looper until done holds, as replies arrive from the network threads. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
