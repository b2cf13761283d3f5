/*
 * Sends a request and blocks the calling thread until its first response arrives, then hands the
 * result string to a Result to decode. A failed response and a JSONException thrown while decoding
 * both come out as AbsException.
 */
package com.dornemex.eas.eclite.support.net;

import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;
import com.melvenix.android.network.exception.AbsException;

import org.json.JSONException;

/**
 * 在当前线程同步发送请求，把返回的 data 交给结果对象解析
 */
public class NetClient {

    public interface Result {
        void decode(String data) throws JSONException;
    }

    public static void execute(Request<String> request, Result result) throws AbsException {
        // blockingFirst waits for the first emission, so this call stalls whichever thread makes
        // it; keep it off the UI thread.
        Response<String> response = NetManager.getInstance().rxRequest(request).blockingFirst();
        if (!response.isSuccess()) {
            throw new AbsException(response.getError());
        }
        try {
            result.decode(response.getResult());
        } catch (JSONException e) {
            throw new AbsException(e);
        }
    }
}
