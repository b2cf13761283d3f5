/*
 * Subclasses the push SDK's PushService and overrides its three a callbacks, each passing straight
 * to the superclass; only the one taking e hands on the application context instead of the given
 * one.
 */
package com.melvenix.android.ui.push;

import android.content.Context;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.d.b;
import com.coloros.mcssdk.d.e;

public class OppoPushMessageService extends PushService {
    @Override
    public void a(Context context, b message) {
        super.a(context, message);
    }

    @Override
    public void a(Context context, e state) {
        super.a(context.getApplicationContext(), state);
    }

    @Override
    public void a(Context context, com.coloros.mcssdk.d.a message) {
        super.a(context, message);
    }
}
