package com.nj.wellsign.young.quill;

/**
 * Which stored page set belongs to an open file: the file path, the uuid of its pages, and the task
 * of the screen that opened it (kept as JSON in the "haoqian_note_info" preference).
 */
public class NoteInfo {
    private String filePath;
    private String uuid;
    private String source;
    private int taskId;

    public NoteInfo() {
    }

    public NoteInfo(String filePath, String uuid) {
        this.filePath = filePath;
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }
}
