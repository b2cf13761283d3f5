/*
 * Reads and writes rows of the trajectory table. Each method builds its values or arguments first
 * and takes the DbUtils monitor only around the database call; that is the same lock the
 * synchronized open and closeDb hold, so no statement overlaps a close or a reopen. Rows come back
 * as TrajectoryEntity objects.
 */
package com.galvonex.yzj_trajectory.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class TrajectoryDao {

    private final DbUtils db;

    TrajectoryDao(DbUtils db) {
        this.db = db;
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the insert; the entity's own id is neither
     * used nor updated.
     */
    public long insert(TrajectoryEntity entity) {
        ContentValues values = new ContentValues();
        values.put("openid", entity.openid);
        values.put("eid", entity.eid);
        values.put("username", entity.username);
        values.put("address", entity.address);
        values.put("remake", entity.remake);
        values.put("latitude", entity.latitude);
        values.put("longitude", entity.longitude);
        values.put("positionTime", entity.positionTime);
        values.put("type", entity.type);
        values.put("fisexc", entity.fisexc);
        synchronized (db) {
            return db.open().insert("trajectory", null, values);
        }
    }

    /**
     * Only address, remake, the coordinates and fisexc change; openid, eid, username, positionTime
     * and type keep their stored values.
     */
    public void update(long id, String address, String remake, double latitude, double longitude, int fisexc) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("remake", remake);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("fisexc", fisexc);
        synchronized (db) {
            db.open().update("trajectory", values, "id = ?", new String[]{String.valueOf(id)});
        }
    }

    public List<TrajectoryEntity> queryAll(String openid, String eid) {
        List<TrajectoryEntity> list = new ArrayList<>();
        synchronized (db) {
            Cursor c = db.open().query("trajectory", null, "openid = ? AND eid = ?", new String[]{openid, eid},
                    null, null, "id");
            try {
                while (c.moveToNext()) {
                    TrajectoryEntity e = new TrajectoryEntity();
                    e.id = c.getLong(c.getColumnIndexOrThrow("id"));
                    e.openid = c.getString(c.getColumnIndexOrThrow("openid"));
                    e.eid = c.getString(c.getColumnIndexOrThrow("eid"));
                    e.username = c.getString(c.getColumnIndexOrThrow("username"));
                    e.address = c.getString(c.getColumnIndexOrThrow("address"));
                    e.remake = c.getString(c.getColumnIndexOrThrow("remake"));
                    e.latitude = c.getDouble(c.getColumnIndexOrThrow("latitude"));
                    e.longitude = c.getDouble(c.getColumnIndexOrThrow("longitude"));
                    e.positionTime = c.getString(c.getColumnIndexOrThrow("positionTime"));
                    e.type = c.getInt(c.getColumnIndexOrThrow("type"));
                    e.fisexc = c.getInt(c.getColumnIndexOrThrow("fisexc"));
                    list.add(e);
                }
            } finally {
                // Closed in finally so an error while reading rows still frees the cursor.
                c.close();
            }
        }
        return list;
    }

    public void deleteItem(String[] ids) {
        StringBuilder marks = new StringBuilder();
        // One placeholder per id: three ids give ?,?,? and each id is bound rather than written
        // into the SQL text.
        for (String ignored : ids) {
            marks.append(marks.length() == 0 ? "?" : ",?");
        }
        synchronized (db) {
            db.open().delete("trajectory", "id IN (" + marks + ")", ids);
        }
    }
}
