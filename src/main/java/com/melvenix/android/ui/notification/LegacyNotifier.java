/*
 * Notifier for systems before Android O, which have no channels: the builder ignores the channel
 * id, and createChannel returns null.
 */
package com.melvenix.android.ui.notification;

import android.app.NotificationChannel;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class LegacyNotifier extends AbstractNotifier {


    @Override
    NotificationCompat.Builder createBuilder(Context context, String channelId) {
        return new NotificationCompat.Builder(context);
    }

    @Override
    NotificationChannel createChannel(String channelId, String title, int importance) {
        return null;
    }

    @Override
    public void cancelAll() {
        this.getNotificationManager().cancelAll();
    }

}
