/*
 * Sends a Request over one shared OkHttpClient. rxRequest wraps perform in an Observable that runs
 * on the io scheduler when subscribed. sendAsync subscribes to it and posts the Response to the
 * request's listener on the main looper. perform turns every caught failure into an error Response
 * instead of throwing, so each request ends in a Response.
 */
package com.galvonex.networksdk.network;

import android.os.Handler;
import android.os.Looper;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;

/**
 * Sends requests with OkHttp off the main thread. sendAsync hands the result to the request's
 * listener on the main looper; rxRequest gives it as an Observable.
 */
public class NetManager {
    private static final NetManager INSTANCE = new NetManager();
    private final OkHttpClient client = new OkHttpClient();

    public static NetManager getInstance() {
        return INSTANCE;
    }

    public <T> Observable<Response<T>> rxRequest(final Request<T> request) {
        // fromCallable is cold, so each subscription sends the request again.
        return Observable.fromCallable(new Callable<Response<T>>() {
            @Override
            public Response<T> call() {
                return perform(request);
            }
        }).subscribeOn(Schedulers.io());
    }

    public <T> void sendAsync(final Request<T> request) {
        rxRequest(request).subscribe(new Consumer<Response<T>>() {
            @Override
            public void accept(final Response<T> response) {
                // The request is sent even with no listener; only the delivery is skipped.
                if (request.getListener() == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        request.getListener().deliver(response);
                    }
                });
            }
        });
    }

    public <T> void sendAsyncRequest(Request<T> request) {
        sendAsync(request);
    }

    private <T> Response<T> perform(Request<T> request) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        try {
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                // Null values are skipped, because OkHttp rejects a null header value.
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            // Method 1 is POST with the request's body. Any other value is GET, for which
            // Request.getBody gives null, as OkHttp requires no body on a GET.
            builder.method(request.getMethod() == 1 ? "POST" : "GET", request.getBody());
            try (okhttp3.Response response = client.newCall(builder.build()).execute()) {
                Map<String, String> headers = new HashMap<>();
                for (String name : response.headers().names()) {
                    headers.put(name, response.header(name));
                }
                // parseNetworkResponse reads the body stream before try-with-resources closes the
                // response. A repeated header name keeps only its last value.
                return request.parseNetworkResponse(new NetworkResponse(response.code(), headers, response.body().byteStream()));
            }
        } catch (Exception e) {
            return Response.error(new NetworkException(e));
        }
    }
}
