/*
 * Decides from the current local hour whether an alert may be shown, and forwards a server file
 * into a conversation through the IM message helper.
 */
package com.melvenix.android.util;

import android.content.Context;

import com.melvenix.android.data.prefs.NotifySettings;

import java.util.Calendar;

/**
 * 提醒规则：免打扰时段为 NotifySettings 中的起止小时，起止相同表示未设置
 */
public class AlertPolicy {

    public static boolean isQuietHours(Context context) {
        int start = NotifySettings.getQuietStartHour();
        int end = NotifySettings.getQuietEndHour();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Equal start and end hours mean no quiet period at all.
        if (start == end) {
            return false;
        }
        // The start hour is included and the end hour is not: 9 to 17 makes 12 quiet but not 17,
        // and 22 to 7 wraps midnight, so 23 and 3 are quiet but 7 is not.
        return start < end ? hour >= start && hour < end : hour >= start || hour < end;
    }

    public static boolean isAlertAllowed(Context context) {
        return !isQuietHours(context);
    }

    /**
     * Forwards a server file as a file message; fromMe is false for a file a colleague sent.
     */
    public static void sendFile(Context context, com.melvenix.android.domain.KdFileInfo file, boolean fromMe, boolean encrypted) {
        // Parameters go as one flat array of alternating names and values, with numbers and flags
        // turned into strings.
        com.galvonex.im.message.ImMessageHelper.send(context, "gateway/message/forward", new String[]{"fileId", file.getFileId(),
                "fileName", file.getFileName(), "ext", file.getFileExt(), "size", String.valueOf(file.getFileLength()),
                "fromMe", String.valueOf(fromMe), "encrypted", String.valueOf(encrypted)}, null);
    }
}
