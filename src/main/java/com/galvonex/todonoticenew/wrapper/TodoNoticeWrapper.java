package com.galvonex.todonoticenew.wrapper;

import com.galvonex.todonoticenew.data.TodoNoticeSummary;

/**
 * Holds one summary, given at construction. There is no setter.
 */
public class TodoNoticeWrapper {

    private TodoNoticeSummary item;

    public TodoNoticeWrapper(TodoNoticeSummary item) {
        this.item = item;
    }

    public TodoNoticeSummary getItem() {
        return item;
    }
}
