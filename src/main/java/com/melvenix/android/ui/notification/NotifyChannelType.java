/*
 * Two notification channel types, each holding the id string registered for its channel.
 */
package com.melvenix.android.ui.notification;

/**
 * 通道类型。
 */

public enum NotifyChannelType {
    COMMON("yzj_notification_channel_common"),
    UPDATE_APP("yzj_notification_channel_update_app");


    String value;

    NotifyChannelType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
