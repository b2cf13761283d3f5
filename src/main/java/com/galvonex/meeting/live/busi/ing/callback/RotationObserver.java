/*
 * Watches the system auto-rotate setting and reports its current on/off state to subclasses each
 * time the setting changes. A flag guards register and unregister, so repeated calls do nothing.
 * onChange is final, so every change goes through onRotationChanged.
 */
package com.galvonex.meeting.live.busi.ing.callback;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.galvonex.meeting.av.util.ScreenRotationHelper;

public abstract class RotationObserver extends ContentObserver {

    private ContentResolver contentResolver;

    private boolean registered;

    private Context context;

    public RotationObserver(Context context) {
        // With this constructor, change callbacks are delivered on the main thread's Looper.
        this(new Handler(Looper.getMainLooper()), context);
    }

    public RotationObserver(Handler handler, Context context) {
        super(handler);
        this.contentResolver = context.getContentResolver();
        this.context = context;
    }

    public void register() {
        if(registered)
            return;

        // Passing false means only this exact setting URI is observed, not URIs beneath it.
        contentResolver.registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"),
                false, this);
        registered = true;

    }

    public void unregister() {
        if(registered) {
            contentResolver.unregisterContentObserver(this);
            registered = false;
        }
    }

    public abstract void onRotationChanged(boolean rotationEnabled);

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The state is read fresh from the helper, because the change notification itself carries
        // no value.
        onRotationChanged(ScreenRotationHelper.isAutoRotateEnabled(this.context));
    }

}
