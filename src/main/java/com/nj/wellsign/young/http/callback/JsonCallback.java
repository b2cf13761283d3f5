package com.nj.wellsign.young.http.callback;

import okhttp3.Call;

/** A JSON answer of the signing server, on the main thread. */
public interface JsonCallback {
    void onSuccess(String result);

    void onFailure(Call call, Exception e);
}
