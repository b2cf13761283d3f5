package com.galvonex.im.chat.entity;

public class ChatMessageConstants {
    /** The content of a file message, followed by ":" and the file name. */
    public static final String FILE_NORMAL_CONTENT = "[文件]";
}
