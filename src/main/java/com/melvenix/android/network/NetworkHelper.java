/*
 * One shared wrapper around a single OkHttp client; cancel finds calls whose request tag equals
 * the boxed int id.
 */
package com.melvenix.android.network;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 网络请求的客户端，请求以其 id 为 tag，可按 id 取消
 */
public class NetworkHelper {
    private static final NetworkHelper INSTANCE = new NetworkHelper();
    private final Client client = new Client();

    public static NetworkHelper getInstance() {
        return INSTANCE;
    }

    public Client getClient() {
        return client;
    }

    public static class Client {
        private final OkHttpClient okHttp = new OkHttpClient();

        /** Cancels the queued and running requests tagged with the id. */
        public void cancel(int requestId, boolean mayInterrupt) {
            // Queued calls with the id are always cancelled.
            for (Call call : okHttp.dispatcher().queuedCalls()) {
                if (Integer.valueOf(requestId).equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : okHttp.dispatcher().runningCalls()) {
                // Running calls are cancelled only when mayInterrupt is true; otherwise they run
                // to completion.
                if (mayInterrupt && Integer.valueOf(requestId).equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }
}
