/*
 * One shared object owns the database helper; open builds it lazily and hands out the writable
 * database, closeDb drops it, and each DAO from getTrajectoryDao locks on this same object.
 */
package com.galvonex.yzj_trajectory.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvonex.android.service.base.AppContextHolder;

/**
 * The trajectory database (trajectory.db). It opens on first use and closeDb closes it; the DAO
 * runs each statement while holding this object, so a close never cuts one short.
 */
public class DbUtils {

    private static final DbUtils INSTANCE = new DbUtils();

    private SQLiteOpenHelper helper;

    public static DbUtils getInstance() {
        return INSTANCE;
    }

    public DbUtils getDB() {
        return this;
    }

    /**
     * A new DAO each call is cheap, since every one shares this singleton for its lock and
     * connection.
     */
    public TrajectoryDao getTrajectoryDao() {
        return new TrajectoryDao(this);
    }

    synchronized SQLiteDatabase open() {
        if (helper == null) {
            // Schema version 1, so onCreate runs only when the file does not yet exist;
            // AUTOINCREMENT keeps deleted ids from being handed out again.
            helper = new SQLiteOpenHelper(AppContextHolder.getContext(), "trajectory.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE trajectory (id INTEGER PRIMARY KEY AUTOINCREMENT, openid TEXT, eid TEXT,"
                            + " username TEXT, address TEXT, remake TEXT, latitude REAL, longitude REAL,"
                            + " positionTime TEXT, type INTEGER, fisexc INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public synchronized void closeDb() {
        if (helper != null) {
            helper.close();
            // Clearing the helper makes the next open build a new one and reopen the file.
            helper = null;
        }
    }
}
