/*
 * Each method first calls db(), which opens the main database and creates the GroupRobot table if
 * it is missing. It then saves, updates or deletes rows keyed by the pair of group id and robot
 * id.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;

import com.galvonex.robot.request.bean.RobotCtoModel;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * The group robots kept locally (table GroupRobot in the main database), one row per group and
 * robot.
 */
public class RobotDao {
    private static SQLiteDatabase db() {
        SQLiteDatabase db = MelvenixDbHelper.get().getWritableDatabase();
        // Runs on every call, so the table exists before any access; IF NOT EXISTS makes the
        // statement a no-op once the table is there.
        db.execSQL("CREATE TABLE IF NOT EXISTS GroupRobot (groupId TEXT, robotId TEXT, robotName TEXT, robotDesc TEXT,"
                + " robotImg TEXT, status INTEGER, fullWebhook TEXT, PRIMARY KEY (groupId, robotId))");
        return db;
    }

    public static void saveRobot(RobotCtoModel model) {
        ContentValues values = new ContentValues();
        values.put("groupId", model.getGroupId());
        values.put("robotId", model.getRobotId());
        values.put("robotName", model.getRobotName());
        values.put("robotDesc", model.getRobotDesc());
        values.put("robotImg", model.getRobotImg());
        values.put("status", model.getStatus());
        values.put("fullWebhook", model.getFullWebhook());
        // Saving the same group and robot again replaces the whole row, so all seven columns take
        // the new model's values.
        db().insertWithOnConflict("GroupRobot", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void updateRobotImg(String groupId, String robotId, String img) {
        ContentValues values = new ContentValues();
        values.put("robotImg", img);
        // Changes only robotImg; when no row matches the pair, nothing is written.
        db().update("GroupRobot", values, "groupId = ? AND robotId = ?", new String[]{groupId, robotId});
    }

    public static void deleteRobot(String groupId, String robotId) {
        // Removes only the row with this exact group and robot pair.
        db().delete("GroupRobot", "groupId = ? AND robotId = ?", new String[]{groupId, robotId});
    }
}
