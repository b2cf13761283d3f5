package com.galvonex.todonoticenew.wrapper;

import com.galvonex.todonoticenew.data.TodoNoticeSummary;

/**
 * Holds one summary, given at construction. There is no setter.
 */
public class TodoNoticeWrapper {

    private TodoNoticeSummary summary;

    public TodoNoticeWrapper(TodoNoticeSummary summary) {
        this.summary = summary;
    }

    public TodoNoticeSummary getSummary() {
        return summary;
    }
}
