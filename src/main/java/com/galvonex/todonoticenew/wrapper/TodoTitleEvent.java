package com.galvonex.todonoticenew.wrapper;

/**
 * Posted when batch mode starts (on) or ends, so the screen switches its header.
 */
public class TodoTitleEvent {
    public final boolean on;

    public TodoTitleEvent(boolean on) {
        this.on = on;
    }
}
