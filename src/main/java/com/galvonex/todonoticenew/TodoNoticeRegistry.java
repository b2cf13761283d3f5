package com.galvonex.todonoticenew;

/**
 * Static holder for the host-supplied helper. getHelper returns null until setHelper runs.
 */
public final class TodoNoticeRegistry {
    private static TodoNoticeHelper helper;

    public static void setHelper(TodoNoticeHelper helper) {
        TodoNoticeRegistry.helper = helper;
    }

    public static TodoNoticeHelper getHelper() {
        return helper;
    }
}
