/*
 * Singleton whose execute hands the request to NetManager.sendAsync, so the result reaches the
 * listener on the main looper.
 */
package com.galvonex.networksdk.network;

import com.galvonex.networksdk.request.Request;

/**
 * Another name for NetManager.sendAsync.
 */
public class RequestDispatcher {
    private static final RequestDispatcher INSTANCE = new RequestDispatcher();

    public static RequestDispatcher getInstance() {
        return INSTANCE;
    }

    public <T> void execute(Request<T> request) {
        NetManager.getInstance().sendAsync(request);
    }
}
