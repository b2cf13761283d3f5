package com.nj.wellsign.young.net;

import okhttp3.Call;

/** Callbacks of the signing server's upload; they arrive on the main thread. */
public class CallBack {
    public interface JsonCallback {
        void onResponse(String response);

        void onError(Call call, Exception e);
    }
}
