/*
 * Contract for one upgrade step: execute performs the work, and isApplied reports whether it is
 * done.
 */
package com.melvenix.android.upgrade;

/**
 * 某一版应用内升级时需要执行的必要操作封装
 */
public interface UpgradeStep {
    void execute();

    boolean isApplied();
}
