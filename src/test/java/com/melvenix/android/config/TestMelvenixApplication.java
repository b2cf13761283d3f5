package com.melvenix.android.config;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as the tests start it: external storage mounted, as on a device, before the modules
 * start (Robolectric's default is "removed", which would send the trajectory log to "/").
 */
public class TestMelvenixApplication extends MelvenixApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
