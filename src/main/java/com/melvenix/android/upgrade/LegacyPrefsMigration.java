/*
 * Moves a legacy token pair and an old-shortcut flag into the current settings stores, then wipes
 * six old preference files, including the app's default preferences. isApplied returns true once
 * the migrated flag is set or either token string is blank.
 */
package com.melvenix.android.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.NotifySettings;
import com.melvenix.android.util.StringUtils;

public class LegacyPrefsMigration implements UpgradeStep {

    private SharedPreferences kingdeeWeiboPrefs;
    private SharedPreferences refreshLoginPrefs;
    private SharedPreferences readModePrefs;
    private SharedPreferences otherPrefs;
    private SharedPreferences defaultPrefs;
    private SharedPreferences signReminderPrefs;

    private Context mContext;

    public LegacyPrefsMigration(Context context) {
        mContext = context;
    }

    @Override
    public void execute() {
        kingdeeWeiboPrefs = mContext.getSharedPreferences(
                "kingdee_weibo", Context.MODE_PRIVATE);
        refreshLoginPrefs = mContext.getSharedPreferences("melvenix.com.refreLoginUser", Context.MODE_PRIVATE);
        readModePrefs = mContext.getSharedPreferences("melvenix.com.read_mode",
                Context.MODE_PRIVATE);
        otherPrefs = mContext.getSharedPreferences("kingdee_weibo_other",
                Context.MODE_PRIVATE);
        signReminderPrefs = this.mContext.getSharedPreferences(
                "Mobile_Sign_Reminder", Context.MODE_PRIVATE);
        // Default preferences are shared across the app, so clearing them below removes every key
        // in that file, not only the shortcut flag.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Values are read before any file is cleared. In the other order, empty strings and false
        // would be migrated.
        NotifySettings.setToken(kingdeeWeiboPrefs.getString("weibo4j.token", ""), kingdeeWeiboPrefs.getString(
                "weibo4j.tokenSecret", ""));
        AppPrefs.setOldShortcutDeleted(defaultPrefs.getBoolean("isDelete_oldShortCut", false));

        // 清空所有偏好设置
        kingdeeWeiboPrefs.edit().clear().commit();
        refreshLoginPrefs.edit().clear().commit();
        readModePrefs.edit().clear().commit();
        otherPrefs.edit().clear().commit();
        defaultPrefs.edit().clear().commit();
        signReminderPrefs.edit().clear().commit();
        // Set last, after every synchronous commit. Because the token file is emptied first,
        // isApplied already returns true if this line is never reached.
        AppPrefs.setTokenMigrated(true);
    }

    @Override
    public boolean isApplied() {
        // Opens the token file itself so it works even when execute has not run.
        kingdeeWeiboPrefs = mContext.getSharedPreferences(
                "kingdee_weibo", Context.MODE_PRIVATE);
        String token = kingdeeWeiboPrefs.getString("weibo4j.token", "");
        String tokenSecret = kingdeeWeiboPrefs.getString("weibo4j.tokenSecret", "");

        return AppPrefs.isTokenMigrated()
                || StringUtils.isBlank(token)
                || StringUtils.isBlank(tokenSecret);
    }
}
