/*
 * Owns one WCDB SQLiteOpenHelper for the database file Cache.DB_NAME at schema version 1. When the
 * helper creates a new file, it makes one table per store item, named by that item's class simple
 * name. It also makes three tables with fixed names, and every table has only an _id key.
 * getInstance builds the manager lazily, and getDatabase opens the writable database on demand.
 */
package com.dornemex.eas.eclite.commons.store;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.cache.TagCacheItem;
import com.galvonex.checkin.data.database.CheckinPointItem;
import com.galvonex.checkin.data.database.CheckinSignConfigOfflineItem;
import com.galvonex.checkin.data.database.CheckinSignItem;
import com.galvonex.checkin.data.database.CheckinSignOfflineItem;
import com.melvenix.android.config.MelvenixApplication;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

/**
 * The XT store: the database of the cache and check-in tables.
 */
public class StoreManager {

    private static StoreManager instance;

    private final SQLiteOpenHelper helper = new SQLiteOpenHelper(MelvenixApplication.getContext(), Cache.DB_NAME, 1) {
        @Override
        public void onCreate(SQLiteDatabase db) {
            Store[] stores = {GroupCacheItem.DUMY, MsgCacheItem.DUMY, ParticipantCacheItem.DUMY, PublicGroupCacheItem.DUMY,
                    TagCacheItem.DUMY, CheckinSignConfigOfflineItem.DUMY, CheckinSignItem.DUMY,
                    CheckinSignOfflineItem.DUMY, CheckinPointItem.DUMY};
            for (Store store : stores) {
                // The table name is the class simple name: GroupCacheItem.DUMY gives "CREATE TABLE
                // GroupCacheItem (_id INTEGER PRIMARY KEY)".
                db.execSQL("CREATE TABLE " + store.getStoreName() + " (_id INTEGER PRIMARY KEY)");
            }
            db.execSQL("CREATE TABLE HybridStorage (_id INTEGER PRIMARY KEY)");
            db.execSQL("CREATE TABLE xt_todo_notice_new (_id INTEGER PRIMARY KEY)");
            db.execSQL("CREATE TABLE xt_todo_notice_tag (_id INTEGER PRIMARY KEY)");
        }
    };

    /**
     * Synchronized so that concurrent first calls build only one manager, and with it only one
     * helper.
     */
    public static synchronized StoreManager getInstance() {
        if (instance == null) {
            instance = new StoreManager();
        }
        return instance;
    }

    /**
     * The first open creates the file and runs onCreate if the file does not exist yet, so the
     * call can do disk work on the caller's thread.
     */
    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }
}
