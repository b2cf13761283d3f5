/*
 * Callback pair through which an asynchronous operation reports either success or a failure
 * message.
 */
package com.galvonex.todonoticenew.model;

public interface ResultCallback {
    void onSuccess();
    void onFail(String errorMsg);
}
