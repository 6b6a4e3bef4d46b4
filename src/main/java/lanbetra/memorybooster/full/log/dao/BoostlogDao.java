/*
 * Maps Boostlog objects to and from rows of the log table. Each call opens its own DBHelper and
 * closes it in a finally block, so no database handle outlives a call. Both methods do disk I/O;
 * the callers shown in this code run them from background tasks.
 */
package lanbetra.memorybooster.full.log.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lanbetra.memorybooster.full.log.data.Boostlog;
import lanbetra.memorybooster.full.log.sqlite.DBConfig;
import lanbetra.memorybooster.full.log.sqlite.DBHelper;

import java.util.ArrayList;
import java.util.List;

import util.ReleaseUtil;

/**
 * Reads and writes the Boostlog table of the log database.
 */
public class BoostlogDao {

    private static DBHelper open(Context context) {
        return new DBHelper(context, DBConfig.DB_NAME, null, DBConfig.DB_VERSION);
    }

    /**
     * Stores one run.
     */
    public static void update(Context context, Boostlog log) {
        ContentValues row = new ContentValues();
        // These column names must match the ones getNewest reads back.
        row.put("time", log.getTime());
        row.put("mode", log.getMode());
        row.put("killAmount", log.getKillAmount());
        row.put("killReleased", log.getKillReleased());
        row.put("cacheAmount", log.getCacheAmount());
        row.put("cacheReleased", log.getCacheReleased());
        DBHelper helper = open(context);
        try {
            // The helper is closed even if insert throws, so every call leaves the database
            // closed.
            helper.getWritableDatabase().insert(DBConfig.TB_NAME, null, row);
        } finally {
            helper.close();
        }
    }

    /**
     * The newest runs first, at most limit of them.
     */
    public static List<Boostlog> getNewest(Context context, int limit) {
        List<Boostlog> logs = new ArrayList<Boostlog>();
        DBHelper helper = open(context);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // Rows are ordered newest time first. rowid breaks ties between runs logged in the
            // same millisecond, putting the later insert first. The limit is passed as text, so 15
            // becomes LIMIT 15.
            cursor = db.query(DBConfig.TB_NAME, null, null, null, null, null, "time DESC, rowid DESC",
                    String.valueOf(limit));
            // An empty table yields an empty list, never null, and LogAdapter.getCount depends on
            // that.
            while (cursor.moveToNext()) {
                Boostlog log = new Boostlog();
                log.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                log.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
                log.setKillAmount(cursor.getInt(cursor.getColumnIndex("killAmount")));
                log.setKillReleased(cursor.getInt(cursor.getColumnIndex("killReleased")));
                log.setCacheAmount(cursor.getInt(cursor.getColumnIndex("cacheAmount")));
                log.setCacheReleased(cursor.getInt(cursor.getColumnIndex("cacheReleased")));
                logs.add(log);
            }
        } finally {
            // cursor is still null here when opening the database or running the query threw.
            ReleaseUtil.release(cursor);
            helper.close();
        }
        return logs;
    }
}
