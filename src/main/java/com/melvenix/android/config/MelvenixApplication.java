/*
 * On process start, the application stores its context for static access, runs each upgrade step
 * not yet applied in a fixed order, registers the to-do notice helper, and then creates the
 * modules its providers list. It keeps those modules so that later calls to notifyUserState can
 * pass login or logout to each of them. Modules are created only after the upgrade loop has
 * returned.
 */
package com.melvenix.android.config;

import android.app.Application;
import android.content.Context;

import com.galvonex.module.sdk.Module;
import com.galvonex.module.sdk.data.UserWrapper;
import com.galvonex.module.sdk.factory.IModuleProvider;
import com.galvonex.yzj_trajectory.yzj.TrajectoryModuleProvider;
import com.galvonex.todonoticenew.AppTodoNoticeHelper;
import com.galvonex.todonoticenew.TodoNoticeRegistry;
import com.melvenix.android.upgrade.LegacyPrefsMigration;
import com.melvenix.android.upgrade.Migration5091;
import com.melvenix.android.upgrade.Migration600;
import com.melvenix.android.upgrade.Migration608;
import com.melvenix.android.upgrade.Migration7001;
import com.melvenix.android.upgrade.UpgradeStep;
import com.melvenix.android.upgrade.UpgradeTo701;
import com.melvenix.android.upgrade.UpgradeTo810;

import java.util.ArrayList;
import java.util.List;

public class MelvenixApplication extends Application {

    /**
     * Set in onCreate, so getContext returns null before that has run.
     */
    private static Context sContext;

    private final List<Module> modules = new ArrayList<>();

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first because the prefs and database helpers here read the context through
        // getContext, and the steps after this may use them.
        sContext = getApplicationContext();
        runUpgradeSteps();
        TodoNoticeRegistry.setHelper(new AppTodoNoticeHelper());
        startModules();
    }

    /**
     * 启动注册的模块
     */
    private void startModules() {
        IModuleProvider[] providers = {new TrajectoryModuleProvider()};
        for (IModuleProvider provider : providers) {
            for (Module module : provider.manifestOf()) {
                modules.add(module);
                // The module joins modules before its onCreate, so notifyUserState reaches it;
                // providers and their modules start in array order.
                module.onCreate(this);
            }
        }
    }

    /**
     * 通知各模块用户状态变化（136 登录，153 退出）
     */
    public void notifyUserState(int state) {
        for (Module module : modules) {
            // Each module gets its own UserWrapper built from the same state.
            module.dispatchUserState(new UserWrapper(state));
        }
    }

    /**
     * 按版本顺序执行尚未完成的升级操作
     */
    private void runUpgradeSteps() {
        UpgradeStep[] steps = {new LegacyPrefsMigration(this), new Migration5091(), new Migration600(),
                new Migration608(), new Migration7001(), new UpgradeTo701(), new UpgradeTo810()};
        for (UpgradeStep step : steps) {
            // A step already applied is skipped, so running this on every launch executes only the
            // pending steps, in array order.
            if (!step.isApplied()) {
                step.execute();
            }
        }
    }
}
