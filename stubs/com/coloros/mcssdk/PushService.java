package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.d.a;
import com.coloros.mcssdk.d.b;
import com.coloros.mcssdk.d.e;

/**
 * Stand-in for the OPPO push SDK's service (a vendor jar that no registry serves; the phone's push
 * service delivers to it). The SDK's message hooks, under the names the app's subclass overrides,
 * receive and do nothing more here: notification clicks reach PushActivity from the system.
 */
public class PushService extends Service {

    public void a(Context context, b message) {
    }

    public void a(Context context, e state) {
    }

    public void a(Context context, a message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
