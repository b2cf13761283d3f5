package com.melvenix.android.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.config.NotifyConfig;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotifyHelper helper = NotifyHelper.getInstance();

    private static PushMessage message(int id, String groupId) {
        PushMessage message = new PushMessage();
        message.groupId = groupId;
        message.content = "hello " + id;
        return message;
    }

    private Notification push(AbstractNotifier notifier, int id, String groupId) {
        NotifyConfig.lastNotifyTime = 0;
        notifier.showPushNotification(context, message(id, groupId), id, true);
        return shadowOf(notificationManager()).getNotification(id);
    }

    private Notification push(int id, String groupId) {
        NotifyConfig.lastNotifyTime = 0;
        helper.showPushNotification(context, message(id, groupId), id, true);
        return shadowOf(notificationManager()).getNotification(id);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void setting(String key, boolean value) {
        context.getSharedPreferences("notify_settings", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    @Test
    public void pushNotificationOpensHomeAndKeepsQuietHours() {
        Notification first = push(1, "g1");
        assertEquals("yzj_notification_channel_common", first.getChannelId());
        assertEquals("hello 1", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(HomeMainFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("g1", ((PushMessage) opened.getSerializableExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE")).groupId);

        // quiet hours: the open group's messages are not shown
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        context.getSharedPreferences("notify_settings", Context.MODE_PRIVATE).edit().putString("current_group_id", "g1")
                .putInt("quiet_start_hour", hour).putInt("quiet_end_hour", (hour + 1) % 24).commit();
        assertNull(push(4, "g1"));
        assertNotNull(push(5, "g2"));

        // the update channel, then cancel one and all
        Notification update = helper.createBuilder(context, NotifyChannelType.UPDATE_APP)
                .setSmallIcon(android.R.drawable.stat_sys_download).build();
        helper.postNotification(NotifyChannelType.UPDATE_APP, 100, update);
        ShadowNotificationManager manager = shadowOf(notificationManager());
        assertEquals("yzj_notification_channel_update_app", manager.getNotification(100).getChannelId());
        assertNotNull(notificationManager().getNotificationChannel("yzj_notification_channel_update_app"));
        helper.cancelNotification(100);
        assertNull(manager.getNotification(100));
        helper.cancelAll();
        assertEquals(0, notificationManager().getActiveNotifications().length);
    }

    /** The sound and vibrate rules, as the notifier below Android O applies them (a channel decides above). */
    @Test
    public void soundAndVibrateFollowSettings() {
        LegacyNotifier notifier = new LegacyNotifier();
        Notification both = push(notifier, 1, "g1");
        assertNotNull(both.sound);
        assertArrayEquals(new long[]{0, 250}, both.vibrate);

        setting("sound_enabled", false);
        Notification vibrateOnly = push(notifier, 2, "g1");
        assertNull(vibrateOnly.sound);
        assertArrayEquals(new long[]{0, 250}, vibrateOnly.vibrate);

        setting("sound_enabled", true);
        setting("vibrate_enabled", false);
        Notification soundOnly = push(notifier, 3, "g1");
        assertNotNull(soundOnly.sound);
        assertArrayEquals(new long[]{0, 0}, soundOnly.vibrate);

        // a second message within a second rings nothing
        setting("vibrate_enabled", true);
        notifier.showPushNotification(context, message(4, "g1"), 4, false);
        Notification quick = shadowOf(notificationManager()).getNotification(4);
        assertNull(quick.sound);
        assertArrayEquals(new long[]{0, 0}, quick.vibrate);

        // in quiet hours another group's message is shown, but rings nothing
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        context.getSharedPreferences("notify_settings", Context.MODE_PRIVATE).edit().putString("current_group_id", "g1")
                .putInt("quiet_start_hour", hour).putInt("quiet_end_hour", (hour + 1) % 24).commit();
        Notification quiet = push(notifier, 5, "g2");
        assertNull(quiet.sound);
        assertArrayEquals(new long[]{0, 0}, quiet.vibrate);
    }
}
