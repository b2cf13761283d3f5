package com.galvonex.networksdk.exception;

/**
 * The reply came but could not be read into a result.
 */
public class ParseException extends NetworkException {

    public ParseException(Throwable cause) {
        super(cause);
    }
}
