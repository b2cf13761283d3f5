package com.melvenix.android.config;

import android.app.Application;
import android.content.Context;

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

public class MelvenixApplication extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        runUpgradeSteps();
        TodoNoticeRegistry.setHelper(new AppTodoNoticeHelper());
    }

    /**
     * 按版本顺序执行尚未完成的升级操作
     */
    private void runUpgradeSteps() {
        UpgradeStep[] steps = {new LegacyPrefsMigration(this), new Migration5091(), new Migration600(),
                new Migration608(), new Migration7001(), new UpgradeTo701(), new UpgradeTo810()};
        for (UpgradeStep step : steps) {
            if (!step.isApplied()) {
                step.execute();
            }
        }
    }
}
