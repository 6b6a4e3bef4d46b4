/*
 * Opens the log database through SQLiteOpenHelper and, when the database is first created, builds
 * it by executing the statements of an asset SQL file under SCHEMA_PATH. An upgrade changes
 * nothing.
 */
package lanbetra.memorybooster.full.log.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DBHelper extends SQLiteOpenHelper {
	private Context mContext = null;
		
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		executeSchema(db, DBConfig.SCHEMA_NAME);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Runs the SQL statements of an asset schema file; statements end with ';'
	 * and may span several lines.
	 */
	private void executeSchema(SQLiteDatabase db, String schemaName) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(mContext.getAssets()
					.open(DBConfig.SCHEMA_PATH + "/" + schemaName)));
			String line = "";
			String buffer = "";

			while ((line = in.readLine()) != null) {
				// Lines are joined with no separator, so a statement split over several lines
				// needs whitespace inside a line wherever two tokens meet.
				buffer += line;
				if (line.trim().endsWith(";")) {
					// Every ';' in the collected text is removed before execution, and any text
					// after the file's last ';' is never run.
					db.execSQL(buffer.replace(";", ""));
					buffer = "";
				}
			}
		} catch (IOException e) {
			// A read failure is only logged. Statements already executed stay in place, and
			// onCreate returns normally.
			Log.e("db-error", e.toString());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e("db-error", e.toString());
				}
			}
		}
	}
}
