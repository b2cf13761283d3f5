package com.galvonex.todonoticenew.data;

import java.util.LinkedHashMap;

public class TodoNoticeList {

    /**
     * items is a LinkedHashMap, so iteration follows the order entries were put in.
     */
    public boolean more;
    public LinkedHashMap<String, TodoNoticeItem> items;
    /** The user's counts, for the tab badges. */
    public TodoNoticeSummary summary;

}
