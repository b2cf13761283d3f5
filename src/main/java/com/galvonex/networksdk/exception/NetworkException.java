package com.galvonex.networksdk.exception;

/**
 * A request that did not give a result: no connection, a server refusal or a reply that could not
 * be read.
 */
public class NetworkException extends Exception {

    public NetworkException(Throwable cause) {
        super(cause);
    }

    protected NetworkException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getCause() != null ? getCause().getMessage() : getMessage();
    }
}
