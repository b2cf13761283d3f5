/*
 * Holds one request's outcome, either a result or a NetworkException, together with the Listener
 * that NetManager calls through deliver on the main looper.
 */
package com.galvonex.networksdk.network;

import com.galvonex.networksdk.exception.NetworkException;

/**
 * The outcome of one request: a result, or the error that stopped it.
 */
public class Response<T> {
    private final T result;
    private final NetworkException error;

    private Response(T result, NetworkException error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<>(result, null);
    }

    public static <T> Response<T> error(NetworkException error) {
        return new Response<>(null, error);
    }

    /**
     * Success is decided only by error being null, so success(null) is still a success, with a
     * null result.
     */
    public boolean isSuccess() {
        return error == null;
    }

    public T getResult() {
        return result;
    }

    public NetworkException getError() {
        return error;
    }

    /**
     * Called on the main thread: onSuccess, or onError (which hands on to onFail), then onFinish.
     */
    public abstract static class Listener<T> {
        protected abstract void onSuccess(T result);

        /**
         * Subclasses that override onError without calling super skip onFail.
         */
        protected void onError(NetworkException error) {
            onFail(error);
        }

        protected void onFail(NetworkException error) {
        }

        public void onFinish() {
        }

        void deliver(Response<T> response) {
            if (response.isSuccess()) {
                onSuccess(response.getResult());
            } else {
                onError(response.getError());
            }
            // Runs after either branch, so work needed on both outcomes belongs here.
            onFinish();
        }
    }

    public abstract static class Callback<T> extends Listener<T> {
    }
}
