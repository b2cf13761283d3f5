/*
 * Receives the int state codes AppUpdater reports during update checks.
 */
package com.melvenix.android.upgrade;

public interface UpdateStatusListener {
    /**
     * 更新状态的回调
     */
    void onUpdateStatus(int state);
}
