/*
 * Carries the withdrawn message entity, set once in the constructor, to whoever receives the
 * event.
 */
package com.melvenix.android.event;

import com.galvonex.im.chat.entity.EventMsgEntity;

/**
 * A message was withdrawn.
 */
public class WithdrawEvent {
    private final EventMsgEntity message;

    public WithdrawEvent(EventMsgEntity message) {
        this.message = message;
    }

    public EventMsgEntity getMessage() {
        return message;
    }
}
