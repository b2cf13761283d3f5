/*
 * Query errors come as the platform's android.database exceptions, not WCDB's own SQLException
 * types.
 */
package com.tencent.wcdb.database;

import android.database.CursorWrapper;

import com.tencent.wcdb.Cursor;

/**
 * Stand-in for WCDB's SQLiteQueryBuilder: hands every call on to android.database.sqlite.
 */
public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

    public static void appendColumns(StringBuilder s, String[] columns) {
        android.database.sqlite.SQLiteQueryBuilder.appendColumns(s, columns);
    }

    public void setTables(String inTables) {
        builder.setTables(inTables);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return new StoreCursor(builder.query(db.db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder));
    }

    private static class StoreCursor extends CursorWrapper implements Cursor {
        StoreCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
