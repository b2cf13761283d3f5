/*
 * Only records the "6_0_0" flag, and isApplied reports true once it is set.
 */
package com.melvenix.android.upgrade;

import com.melvenix.android.data.prefs.AppPrefs;

public class Migration600 implements UpgradeStep {
    @Override
    public void execute() {
        AppPrefs.setVersionFlag("6_0_0");
    }

    @Override
    public boolean isApplied() {
        return AppPrefs.checkVersionFlag("6_0_0");
    }
}
