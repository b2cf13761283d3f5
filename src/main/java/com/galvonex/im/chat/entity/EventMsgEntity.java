package com.galvonex.im.chat.entity;

/**
 * A message event; withdrawMsgId names the withdrawn message.
 */
public class EventMsgEntity {
    public String withdrawMsgId;

    public EventMsgEntity(String withdrawMsgId) {
        this.withdrawMsgId = withdrawMsgId;
    }

    public EventMsgEntity(EventMsgEntity other) {
        this.withdrawMsgId = other.withdrawMsgId;
    }
}
