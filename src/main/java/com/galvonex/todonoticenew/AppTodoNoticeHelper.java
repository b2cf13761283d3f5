/*
 * Gives the to-do module the app's notifications, tracking, browser links and title text. Each
 * method works on its arguments alone; the class keeps no state.
 */
package com.galvonex.todonoticenew;

import android.app.Activity;
import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.Toast;

import com.melvenix.android.ui.notification.NotifyChannelType;
import com.melvenix.android.ui.notification.NotifyHelper;
import com.melvenix.android.util.LogUtil;

/**
 * The app's side of the to-do module, registered with TodoNoticeRegistry when the app starts.
 */
public class AppTodoNoticeHelper implements TodoNoticeHelper {

    @Override
    public int resolveState(String type, boolean isView) {
        // The type is not consulted: viewed gives 1, not viewed 0.
        return isView ? 1 : 0;
    }

    @Override
    public void trackEvent(String menuItem) {
        LogUtil.trackEvent(menuItem);
    }

    @Override
    public void showNotification(Context context, String title, String summary, String jsonData, String dataId, String tags) {
        Notification notification = NotifyHelper.getInstance().createBuilder(context, NotifyChannelType.COMMON)
                .setContentTitle(title).setContentText(summary).build();
        // The id comes from dataId, so posts with the same dataId share an id, and every post with
        // an empty dataId uses id 0.
        NotifyHelper.getInstance().postNotification(NotifyChannelType.COMMON, TextUtils.isEmpty(dataId) ? 0 : dataId.hashCode(), notification);
    }

    @Override
    public SpannableString buildTitle(Context context, String title, String summary) {
        // With no summary the title stands alone; otherwise one space joins them, e.g. "Leave" and
        // "3 days" become "Leave 3 days".
        return new SpannableString(TextUtils.isEmpty(summary) ? title : title + " " + summary);
    }

    /** Shows the item's page in the app that handles its URL. */
    @Override
    public void openItem(Activity activity, int openType, String url, String appid, String content, String title) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the URL, the item's title shows as a toast instead.
            Toast.makeText(activity, title, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void updateSummary(String summaryJson) {
        LogUtil.traceEvent("todo_summary", summaryJson);
    }
}
