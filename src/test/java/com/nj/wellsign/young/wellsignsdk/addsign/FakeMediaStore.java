/*
 * Content provider that stands in for the device gallery in Robolectric tests, backed by an
 * in-memory SQLite table of images. Tests call install to register it under the "media" authority,
 * where MediaStore's image URIs point, and addPhoto to write a real JPEG under DCIM and insert its
 * row. Queries go to the one table whatever the URI and return rows for the given projection,
 * selection and sort order; inserts return the URI with the new row id. A test can set the static
 * latch to hold every query until it counts down, which simulates a gallery that answers late.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** The device's gallery as the picture screens query it: an images table behind the "media" authority. */
public class FakeMediaStore extends ContentProvider {
    private SQLiteDatabase db;
    /** While set, queries wait for it: a gallery that answers late. */
    static volatile java.util.concurrent.CountDownLatch late;

    static void install() {
        // MediaStore.Images.Media.EXTERNAL_CONTENT_URI uses the "media" authority, so the screens'
        // resolver calls land here.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** A w x h JPEG in album (a folder under DCIM), entered in the gallery; its path. */
    static String addPhoto(android.content.Context context, String album, String name, int w, int h, long taken) throws Exception {
        // The album name becomes the folder under DCIM, so the file's parent folder and its bucket
        // name agree.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album + "/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        // These MediaStore constants are the column names _data, bucket_display_name and datetaken
        // in the table created in onCreate.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        // The taken time is kept as given, so tests order photos by passing 1, 2, 3.
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that exists only for this provider instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, datetaken INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        try {
            // With a latch set, the caller's thread blocks here until the test counts down; an
            // interrupt is rethrown unchecked, since query cannot throw checked exceptions.
            if (late != null) late.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("images");
        // The URI is ignored: every query reads the images table, with no grouping.
        return builder.query(db, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the URI the caller inserted into.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
