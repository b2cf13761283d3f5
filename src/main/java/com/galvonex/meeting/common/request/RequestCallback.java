package com.galvonex.meeting.common.request;

import com.galvonex.networksdk.network.Response;

/**
 * A listener whose callers override only what they need.
 */
public abstract class RequestCallback<T> extends Response.Listener<T> {

    @Override
    protected void onSuccess(T result) {
    }
}
