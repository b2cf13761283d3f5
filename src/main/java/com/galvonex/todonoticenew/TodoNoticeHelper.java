package com.galvonex.todonoticenew;

import android.content.Context;
import android.text.SpannableString;

public interface TodoNoticeHelper {
    int resolveState(String type, boolean isView);
    void trackEvent(String menuItem);
    void showNotification(Context context, String title, String summary, String jsonData, String dataId, String tags);
    SpannableString buildTitle(Context context, String title, String summary);
}
