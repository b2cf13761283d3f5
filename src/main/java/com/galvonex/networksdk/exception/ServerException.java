package com.galvonex.networksdk.exception;

/**
 * The server answered with an error status, or with success=false and its error text.
 */
public class ServerException extends NetworkException {

    public ServerException(int code, String message) {
        super(message);
    }
}
