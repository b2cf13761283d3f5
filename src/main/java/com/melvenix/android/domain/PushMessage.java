package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * 推送消息
 */
public class PushMessage implements Serializable {

    public String groupId;

    public String content;
}
