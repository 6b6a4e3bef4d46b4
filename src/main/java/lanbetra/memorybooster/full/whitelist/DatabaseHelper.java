/*
 * Each instance stands for one whitelist table, holding its name and column definitions, while all
 * instances share one static SQLiteDatabase on whitelist.db. Every operation first calls open,
 * which reopens the shared database if it is null or closed. open also runs CREATE TABLE IF NOT
 * EXISTS for this table, so callers never create tables themselves.
 */
package lanbetra.memorybooster.full.whitelist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One table of the whitelist database, created with its fields when missing. The database stays
 * open between calls until close(), which is static because all tables share it; every call
 * holds the class lock, so a close never cuts into another thread's call.
 */
public class DatabaseHelper {

    public static final String DB_NAME = "whitelist.db";

    private static SQLiteDatabase database;

    public final String tableName;
    private final String[] fieldNames;
    /**
     * Parallel to fieldNames: entry i is the SQL type of column i, so the two arrays need the same
     * length.
     */
    private final String[] fieldTypes;

    public DatabaseHelper(String tableName, String[] fieldNames, String[] fieldTypes) {
        this.tableName = tableName;
        this.fieldNames = fieldNames;
        this.fieldTypes = fieldTypes;
    }

    private SQLiteDatabase open(Context context) {
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + " (");
        for (int i = 0; i < fieldNames.length; i++) {
            // Names {pkg, name} with types {TEXT, TEXT} on table t give CREATE TABLE IF NOT EXISTS
            // t (pkg TEXT, name TEXT).
            sql.append(i == 0 ? "" : ", ").append(fieldNames[i]).append(' ').append(fieldTypes[i]);
        }
        database.execSQL(sql.append(')').toString());
        return database;
    }

    /**
     * The query's cursor, on its first row.
     */
    public Cursor getDatabaseCursor(Context context, String sql) {
        synchronized (DatabaseHelper.class) {
            Cursor cursor = open(context).rawQuery(sql, null);
            cursor.moveToFirst();
            // The cursor outlives the lock, and the caller is responsible for closing it.
            return cursor;
        }
    }

    /**
     * Adds a row with the values in field order.
     */
    public void addSingleRecord(Context context, String[] values) {
        synchronized (DatabaseHelper.class) {
            ContentValues row = new ContentValues();
            for (int i = 0; i < fieldNames.length; i++) {
                // values needs at least fieldNames.length entries, in the same order as the
                // columns.
                row.put(fieldNames[i], values[i]);
            }
            open(context).insert(tableName, null, row);
        }
    }

    public void deleteSingleRecord(Context context, String where) {
        synchronized (DatabaseHelper.class) {
            // where is raw SQL with no bind arguments; a null where deletes every row, as
            // delectTable does.
            open(context).delete(tableName, where, null);
        }
    }

    /**
     * Removes every row; the table stays.
     */
    public void delectTable(Context context) {
        synchronized (DatabaseHelper.class) {
            open(context).delete(tableName, null, null);
        }
    }

    public static synchronized void close() {
        if (database != null) {
            database.close();
            // Clearing the field makes the next open create a new connection.
            database = null;
        }
    }
}
