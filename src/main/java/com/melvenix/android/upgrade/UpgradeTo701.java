package com.melvenix.android.upgrade;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UpgradePrefs;

/**
 * 手动重置待办提醒更新时间
 */
public class UpgradeTo701 implements UpgradeStep {
    @Override
    public void execute() {
        AppPrefs.putLong("todo_notice_updatetime", 0L);
        // Marked after the reset, so isApplied turns true only once the reset has run.
        UpgradePrefs.markUpgraded("7_0_1_0");
    }

    @Override
    public boolean isApplied() {
        return UpgradePrefs.isUpgraded("7_0_1_0");
    }
}
