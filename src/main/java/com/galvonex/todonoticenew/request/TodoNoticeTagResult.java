package com.galvonex.todonoticenew.request;

import com.galvonex.todonoticenew.tag.Tag;

import java.util.List;

public class TodoNoticeTagResult {
    private int todoType;
    List<Tag> tagList;

    public int getTodoType() {
        return todoType;
    }

    public void setTodoType(int todoType) {
        this.todoType = todoType;
    }

    public List<Tag> getTagList() {
        return tagList;
    }
}
