/*
 * Clears a cached value in AccountPrefs, then records the "7_0_0_1" flag that isApplied checks.
 */
package com.melvenix.android.upgrade;

import com.melvenix.android.data.prefs.AppPrefs;
import com.dornemex.emp.data.prefs.AccountPrefs;

public class Migration7001 implements UpgradeStep {
    @Override
    public void execute() {
        AccountPrefs.getInstance().setCachedValue("");
        AppPrefs.setVersionFlag("7_0_0_1");
    }

    @Override
    public boolean isApplied() {
        return AppPrefs.checkVersionFlag("7_0_0_1");
    }
}
