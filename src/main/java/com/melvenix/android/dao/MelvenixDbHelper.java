/*
 * One lazily created helper for melvenix.db at version 1. On first creation of the file, each
 * table in TABLES is made with only an integer _id primary key. DBLock is a shared monitor that
 * callers can lock on.
 */
package com.melvenix.android.dao;

import com.melvenix.android.config.MelvenixApplication;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

/**
 * The main database, behind MelvenixProvider.
 */
public class MelvenixDbHelper extends SQLiteOpenHelper {

    public static final Object DBLock = new Object();

    private static final String[] TABLES = {"todo", "SearchHistory", "MyCompany", "PhonePeople", "AppCenter",
            "AppCategory", "GroupCacheItem", "MsgCacheItem", "MsgUnreadCacheItem", "ParticipantCacheItem",
            "PersonCacheItem", "Emotion", "XTContactExtPersonCacheItem"};

    private static MelvenixDbHelper instance;

    private MelvenixDbHelper() {
        // The context comes from MelvenixApplication, which only sets it in its onCreate.
        super(MelvenixApplication.getContext(), "melvenix.db", 1);
    }

    /**
     * Synchronized, so concurrent first calls build a single helper.
     */
    public static synchronized MelvenixDbHelper get() {
        if (instance == null) {
            instance = new MelvenixDbHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // Table names are joined into the SQL text; they come only from the constant array.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY)");
        }
    }
}
