/*
 * Maps content URIs to tables in one database and runs queries, inserts, bulk inserts, updates and
 * deletes on them, notifying observers of the URI after each write. Subclasses add path codes to
 * the shared static matcher through registerUri and turn a matched code into a table name in
 * getTableName. Every operation calls getTableName before it touches the database, so an unknown
 * URI fails first. Errors inside an insert's transaction become SQLException, while update and
 * delete rethrow the original exception.
 */
package com.melvenix.android.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melvenix.android.util.LogUtil;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteQueryBuilder;
import com.galvonex.logsdk.Logger;

/**
 * Base for providers on MelvenixDbHelper's database. Every query and write holds
 * MelvenixDbHelper.DBLock for its whole run, so calls from any thread are serialized. Each write
 * runs in its own transaction.
 */
public abstract class BaseProvider extends ContentProvider {

    /**
     * Because uriMatcher is one static instance, every path registered through here, from any
     * subclass, shares one code space, and code is what uriMatcher.match later returns for that
     * path.
     */
    protected static void registerUri(String path, int code) {
        uriMatcher.addURI("com.tellhow.yzj", path, code);
    }

    /**
     * Builds a SELECT on the mapped table with no GROUP BY or HAVING; query returns the result
     * directly as the framework cursor.
     */
    public Cursor queryStore(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        synchronized (MelvenixDbHelper.DBLock) {
            Cursor cursor;
            try {
                SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
                sqLiteQueryBuilder.setTables(getTableName(uri));
                cursor = sqLiteQueryBuilder.query(MelvenixDbHelper.get().getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
                // Ties the cursor to uri, so the notifyChange calls in insert, bulkInsert, update
                // and delete on the same URI reach its observers.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            } catch (IllegalArgumentException e) {
                StringBuilder builder = new StringBuilder();
                builder.append("url:");
                builder.append(uri.toString());
                builder.append(" projection:");
                // Null projection and null selectionArgs are legal in a query, so they are skipped
                // here instead of being passed to appendColumns.
                if (projection != null) {
                    SQLiteQueryBuilder.appendColumns(builder, projection);
                }
                builder.append(" selection:");
                builder.append(selection);
                builder.append(" selectionArgs:");
                if (selectionArgs != null) {
                    SQLiteQueryBuilder.appendColumns(builder, selectionArgs);
                }
                LogUtil.logError(builder.toString());
                throw e;
            }
            return cursor;
        }
    }

    /**
     * Inserts all rows in one transaction and skips rows that hit a constraint conflict, yet
     * returns values.length, so skipped rows are counted: three values with one duplicate key
     * return 3. An empty array commits an empty transaction and returns 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        synchronized (MelvenixDbHelper.DBLock) {
            String tablName = getTableName(uri);
            SQLiteDatabase db = MelvenixDbHelper.get().getWritableDatabase();
            try {
                db.beginTransaction();
                for (ContentValues contentValues : values) {
                    // Passing _ID as the null-column hack lets an empty ContentValues still insert
                    // a row, with NULL in _ID.
                    db.insertWithOnConflict(tablName, BaseColumns._ID, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
                // Observers are notified while the transaction is still open; it commits in the
                // finally block as the return leaves.
                getContext().getContentResolver().notifyChange(uri, null);
                return values.length;
            } catch (Exception e) {
            } finally {
                // endTransaction commits or rolls back; a failure here is only logged, so it
                // cannot replace the return value or the SQLException below.
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Logger.i("BaseProvider", e.getMessage());
                }
            }
            // Reached only when the try block did not return; an exception before
            // setTransactionSuccessful rolls back the whole batch.
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    /**
     * Deletes matching rows in one transaction and returns how many; a null selection deletes
     * every row. Observers are notified only after the transaction ends and only when no exception
     * escaped.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (MelvenixDbHelper.DBLock) {
            SQLiteDatabase db = MelvenixDbHelper.get().getWritableDatabase();
            String tablName = getTableName(uri);
            int delCount = 0;
            try {
                db.beginTransaction();
                delCount = db.delete(tablName, selection, selectionArgs);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                throw e;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Logger.i("BaseProvider", e.getMessage());
                }
            }
            // Sent even when delCount is 0.
            getContext().getContentResolver().notifyChange(uri, null);
            return delCount;
        }
    }

    /**
     * MelvenixProvider throws IllegalArgumentException here for unmapped codes. Since this runs
     * before beginTransaction, that exception reaches the caller of every operation unchanged,
     * including insert and bulkInsert.
     */
    protected abstract String getTableName(Uri uri);

    @Override
    public Uri insert(Uri uri, ContentValues values) throws SQLException {
        synchronized (MelvenixDbHelper.DBLock) {
            String tablName = getTableName(uri);
            SQLiteDatabase db = MelvenixDbHelper.get().getWritableDatabase();
            long rowId = 0;
            try {
                db.beginTransaction();
                // insert returns -1 on failure, and an exception swallowed below leaves rowId at
                // 0; either way the rowId > 0 test fails and SQLException is thrown.
                rowId = db.insert(tablName, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Logger.i("BaseProvider", "insert error" + e.getMessage());
                }
            }
            if (rowId > 0) {
                Uri newUri = ContentUris.withAppendedId(uri, rowId);
                // Observers are notified on the table URI, not on newUri.
                getContext().getContentResolver().notifyChange(uri, null);
                return newUri;
            }
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    /**
     * Opens nothing; each operation fetches the database from MelvenixDbHelper.get() when it runs.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return queryStore(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Same transaction pattern as delete: returns the number of changed rows, notifies after the
     * transaction ends, and rethrows any failure without notifying.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (MelvenixDbHelper.DBLock) {
            SQLiteDatabase db = MelvenixDbHelper.get().getWritableDatabase();
            String tablName = getTableName(uri);
            int updateCount = 0;
            try {
                db.beginTransaction();
                updateCount = db.update(tablName, values, selection, selectionArgs);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                throw e;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Logger.i("BaseProvider", e.getMessage());
                }
            }
            getContext().getContentResolver().notifyChange(uri, null);
            return updateCount;
        }
    }

    /**
     * NO_MATCH makes match return -1 for unregistered paths, which land in the subclasses' default
     * branches. BaseProvider's static initialization runs before any subclass's, so this exists
     * before registerUri is called.
     */
    protected final static UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

}
