package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

/**
 * Stand-in for the vivo push SDK's receiver (a vendor jar that no registry serves; the phone's push
 * service calls these hooks with the registration id and notification clicks).
 */
public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);

    public abstract void onReceiveRegId(Context context, String regId);

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
