/*
 * A RequestCallback fixed to String results that adds nothing of its own.
 */
package com.galvonex.meeting.common.request;

public abstract class StringRequestCallback extends RequestCallback<String> {
}
