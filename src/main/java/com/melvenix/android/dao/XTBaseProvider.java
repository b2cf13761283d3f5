/*
 * Runs the same five operations as BaseProvider on the database returned by
 * StoreManager.getInstance(), with subclasses supplying path codes through registerUri and table
 * names through getTableName. Unlike BaseProvider, it does not log a failed query, drops
 * endTransaction failures without logging, and notifies update observers before the transaction
 * ends. Insert errors inside the transaction become SQLException, while delete and update rethrow
 * the original exception.
 */
package com.melvenix.android.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteQueryBuilder;

/**
 * Same scheme as BaseProvider, but over StoreManager's database, with its own authority and its
 * own matcher, so its codes never clash with MelvenixProvider's. It still locks
 * MelvenixDbHelper.DBLock, so work on the two databases is serialized against each other.
 */
public abstract class XTBaseProvider extends ContentProvider
{

  /**
   * Adds path to this class's own matcher under the second authority; codes only need to be unique
   * among the paths registered here.
   */
  protected static void registerUri(String path, int code)
  {
    uriMatcher.addURI("com.tellhow.yzj.xt", path, code);
  }

  /**
   * Has no catch, so an IllegalArgumentException from getTableName or the query reaches the caller
   * without being logged.
   */
  public Cursor queryStore(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    synchronized(MelvenixDbHelper.DBLock)
    {

      SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
      sqLiteQueryBuilder.setTables(getTableName(uri));
      // The database is fetched from StoreManager on every call, not held in a field.
      Cursor cursor = sqLiteQueryBuilder.query(StoreManager.getInstance().getDatabase()
          , projection, selection, selectionArgs, null, null, sortOrder);
      cursor.setNotificationUri(getContext().getContentResolver(), uri);

      return cursor;
    }
  }

  /**
   * One transaction, with conflicting rows skipped and still counted in the returned
   * values.length. An exception before setTransactionSuccessful rolls back the whole batch and
   * ends in the SQLException below.
   */
  public int bulkInsert(Uri uri, ContentValues[] values)
  {
    synchronized(MelvenixDbHelper.DBLock)
    {
      String tablName = getTableName(uri);
      SQLiteDatabase db = StoreManager.getInstance().getDatabase();
      try
      {
        db.beginTransaction();
        for(ContentValues contentValues : values)
        {
          db.insertWithOnConflict(tablName, BaseColumns._ID, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
        }
        db.setTransactionSuccessful();
        getContext().getContentResolver().notifyChange(uri, null);
        return values.length;
      }
      catch(Exception e)
      {

      }
      finally
      {
        // An endTransaction failure is discarded silently, without being logged.
        try
        {
          db.endTransaction();
        }
        catch(Exception e)
        {
        }
      }
      throw new SQLException("Failed to insert row into " + uri);
    }
  }

  /**
   * A failure rolls back and reaches the caller, and observers are not notified of it.
   */
  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    synchronized(MelvenixDbHelper.DBLock)
    {
      SQLiteDatabase db = StoreManager.getInstance().getDatabase();
      String tablName = getTableName(uri);

      int delCount = 0;
      try
      {
        db.beginTransaction();
        delCount = db.delete(tablName, selection, selectionArgs);
        db.setTransactionSuccessful();
      }
      catch(Exception e)
      {
        throw e;
      }
      finally
      {
        try
        {
          db.endTransaction();
        }
        catch(Exception e)
        {
        }
      }
      // Runs only when the delete succeeded, even when delCount is 0.
      getContext().getContentResolver().notifyChange(uri, null);
      return delCount;
    }
  }

  /**
   * XTMelvenixProvider throws IllegalArgumentException here for unmapped codes; it runs before
   * beginTransaction, so that exception escapes from every operation, insert included.
   */
  protected abstract String getTableName(Uri uri);

  /**
   * Returns uri with the new row id appended. rowId stays 0 after a swallowed exception, or
   * becomes -1 when insert fails; both lead to SQLException.
   */
  public Uri insert(Uri uri, ContentValues values) throws SQLException
  {
    synchronized(MelvenixDbHelper.DBLock)
    {
      String tablName = getTableName(uri);
      SQLiteDatabase db = StoreManager.getInstance().getDatabase();
      long rowId = 0;
      try
      {
        db.beginTransaction();
        rowId = db.insert(tablName, null, values);
        db.setTransactionSuccessful();
      }
      catch(Exception e)
      {
      }
      finally
      {
        try
        {
          db.endTransaction();
        }
        catch(Exception e)
        {
        }
      }
      if(rowId > 0)
      {
        Uri newUri = ContentUris.withAppendedId(uri, rowId);
        // Observers are notified on the table URI, not on newUri.
        getContext().getContentResolver().notifyChange(uri, null);
        return newUri;
      }
      throw new SQLException("Failed to insert row into " + uri);
    }
  }

  /**
   * Opens nothing; StoreManager supplies the database on each operation.
   */
  public boolean onCreate()
  {
    return true;
  }

  public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    return queryStore(uri, projection, selection, selectionArgs, sortOrder);
  }

  /**
   * Returns the number of rows changed by values in one transaction.
   */
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    synchronized(MelvenixDbHelper.DBLock)
    {
      SQLiteDatabase db = StoreManager.getInstance().getDatabase();
      String tablName = getTableName(uri);
      int updateCount = 0;
      try
      {
        db.beginTransaction();
        updateCount = db.update(tablName, values, selection, selectionArgs);
        db.setTransactionSuccessful();
        // Observers are notified after setTransactionSuccessful but before endTransaction commits,
        // unlike delete, which notifies only after the transaction ends.
        getContext().getContentResolver().notifyChange(uri, null);
      }
      catch(Exception e)
      {
        // If notifyChange itself throws, the transaction is already marked successful, so the
        // update still commits in finally while the exception propagates.
        throw e;
      }
      finally
      {
        try
        {
          db.endTransaction();
        }
        catch(Exception e)
        {
        }
      }
      return updateCount;
    }
  }

  /**
   * Separate from BaseProvider.uriMatcher. It is set before XTMelvenixProvider's static block runs.
   */
  protected final static UriMatcher uriMatcher = new UriMatcher(
      UriMatcher.NO_MATCH);

}
