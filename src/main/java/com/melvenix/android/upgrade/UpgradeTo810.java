/*
 * Resets the cached group app list update time and sets the app list reload flag to 1, then marks
 * this step done and logs it.
 */
package com.melvenix.android.upgrade;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UpgradePrefs;
import com.dornemex.eas.eclite.cache.GroupAppListCacheItem;
import com.galvonex.logsdk.Logger;

public class UpgradeTo810 implements UpgradeStep {
    @Override
    public void execute() {
        GroupAppListCacheItem.resetUpdateTime();
        AppPrefs.setAppListReloadFlag(1L);

        UpgradePrefs.markUpgraded("8_1_0_1");
        Logger.i("UpgradTo810 upgrad exec");
    }

    @Override
    public boolean isApplied() {
        // Must match the key written in execute.
        return UpgradePrefs.isUpgraded("8_1_0_1");
    }
}
