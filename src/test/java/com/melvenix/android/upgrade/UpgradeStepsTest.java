package com.melvenix.android.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvenix.android.config.MelvenixApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpgradeStepsTest {

    private final MelvenixApplication app = (MelvenixApplication) RuntimeEnvironment.getApplication();

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void legacyInstallMigratesOnceThenNothingRunsAgain() {
        // an install from before the markers existed, with the legacy token and shortcut flag
        prefs("app_prefs").edit().clear().commit();
        prefs("upgrade_prefs").edit().clear().commit();
        prefs("kingdee_weibo").edit().putString("weibo4j.token", "t1").putString("weibo4j.tokenSecret", "s1").commit();
        prefs("kingdee_weibo_other").edit().putString("x", "y").commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isDelete_oldShortCut", true).commit();
        prefs("app_prefs").edit().putLong("todo_notice_updatetime", 42L).commit();

        app.onCreate();

        assertEquals("t1", prefs("notify_settings").getString("token", null));
        assertEquals("s1", prefs("notify_settings").getString("token_secret", null));
        assertTrue(prefs("app_prefs").getBoolean("isDelete_oldShortCut", false));
        assertTrue(prefs("kingdee_weibo").getAll().isEmpty());
        assertTrue(prefs("kingdee_weibo_other").getAll().isEmpty());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());
        assertEquals(0L, prefs("app_prefs").getLong("todo_notice_updatetime", -1));
        assertTrue(prefs("app_prefs").getBoolean("token_migrated", false));
        for (String flag : new String[]{"5.0.9.1", "6_0_0", "6_0_8", "7_0_0_1"}) {
            assertTrue(flag, prefs("app_prefs").getBoolean("version_flag_" + flag, false));
        }
        assertTrue(prefs("upgrade_prefs").getBoolean("7_0_1_0", false));
        assertTrue(prefs("upgrade_prefs").getBoolean("8_1_0_1", false));

        // a second start: every step is applied, so nothing is reset or moved again
        prefs("app_prefs").edit().putLong("todo_notice_updatetime", 7L).commit();
        prefs("kingdee_weibo").edit().putString("weibo4j.token", "t2").putString("weibo4j.tokenSecret", "s2").commit();
        app.onCreate();
        assertEquals(7L, prefs("app_prefs").getLong("todo_notice_updatetime", -1));
        assertEquals("t1", prefs("notify_settings").getString("token", null));
        assertFalse(prefs("kingdee_weibo").getAll().isEmpty());
    }
}
