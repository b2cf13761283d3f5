/*
 * A checked exception that wraps a cause; TaskRunner passes it to Task.onFail.
 */
package com.melvenix.android.network.exception;

public class AbsException extends Exception {

    public AbsException(Throwable cause) {
        super(cause);
    }
}
