/*
 * Clears the whole Cache store, then records the "6_0_8" flag that isApplied checks.
 */
package com.melvenix.android.upgrade;

import com.melvenix.android.data.prefs.AppPrefs;
import com.dornemex.eas.eclite.cache.Cache;

public class Migration608 implements UpgradeStep {
    @Override
    public void execute() {
        Cache.clearAll();
        AppPrefs.setVersionFlag("6_0_8");
    }

    @Override
    public boolean isApplied() {
        return AppPrefs.checkVersionFlag("6_0_8");
    }
}
