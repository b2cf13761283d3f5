package com.melvenix.android.upgrade;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.NotifySettings;

public class Migration5091 implements UpgradeStep {
    @Override
    public void execute() {
        NotifySettings.setStoredValue("");
        // Set last, so an exception from the line above leaves isApplied false.
        AppPrefs.setVersionFlag("5.0.9.1");
    }

    @Override
    public boolean isApplied() {
        return AppPrefs.checkVersionFlag("5.0.9.1");
    }
}
