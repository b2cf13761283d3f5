package com.galvonex.todonoticenew;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;

public interface TodoNoticeHelper {
    int resolveState(String type, boolean isView);
    void trackEvent(String menuItem);
    void showNotification(Context context, String title, String summary, String jsonData, String dataId, String tags);
    SpannableString buildTitle(Context context, String title, String summary);
    /** Opens a to-do item's page. */
    void openItem(Activity activity, int openType, String url, String appid, String content, String title);
    /** The host's to-do entry gets the new summary (JSON). */
    void updateSummary(String summaryJson);
}
