package com.melvenix.android.dao;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteQueryBuilder;

/**
 * The local store of persons (table PersonDetail in the main database), filled by the contact
 * sync.
 */
public class PersonDaoManager {
    private static final PersonDaoManager INSTANCE = new PersonDaoManager();

    public static PersonDaoManager getInstance() {
        return INSTANCE;
    }

    /**
     * The person with this id, or null when the store doesn't hold one.
     */
    public PersonDetail queryPerson(String id) {
        if (id == null) {
            return null;
        }
        SQLiteDatabase db = MelvenixDbHelper.get().getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS PersonDetail (id TEXT PRIMARY KEY, name TEXT)");
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("PersonDetail");
        try (Cursor cursor = builder.query(db, new String[]{"name"}, "id = ?", new String[]{id}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            PersonDetail person = new PersonDetail();
            person.id = id;
            person.name = cursor.getString(0);
            return person;
        }
    }
}
