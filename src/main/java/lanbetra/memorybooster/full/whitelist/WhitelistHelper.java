/*
 * Stores the whitelist in two places that are kept in step: a database table with AppName and
 * packageName columns, and a static Hashtable from package name to app name. insert, delete and
 * clear write to both. contains and keys read only the Hashtable, which contains loads from the
 * table when the map is empty. initDatabase seeds the table and the map with the built-in pairs,
 * with every package whose receiver handles the launcher's uninstall-shortcut action, and with
 * every enabled input method.
 */
package lanbetra.memorybooster.full.whitelist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import util.ReleaseUtil;

public class WhitelistHelper {

	/**
	 * Each pair is an app name followed by a package name. Some package names appear twice: the
	 * table gets both rows, and the map keeps the name from the later pair.
	 */
	private static final String[][] DEFAULT_WHITELIST = new String[][] {
			{ "Memory Booster Lite", "com.memorybooster.phonecooler" },
			{ "Memory Booster", "com.memorybooster.phonecooler" },
			{ "Battery Booster", "lanbetra.batterybooster" },
			{ "Samsung Keypad", "com.samsung.sec.android.inputmethod.axt9" },
			{ "Dialer", "com.android.phone" }, { "Call", "com.sec.android.app.dialertop" }, { "Android System", "android" },
			{ "Browser", "com.android.browser" }, { "SMS Message", "com.sec.mms" }, { "ARMService", "com.skt.skaf.OA00018282" },
			{ "Alarm", "com.android.alarmclock" }, { "Clock", "com.sec.android.app.clockpackage" }, { "MMS", "com.android.mms" },
			{ "Android keyboard", "com.android.inputmethod.latin" }, { "Dialer Storage", "com.android.providers.telephony" },
			{ "SEMC", "com.spritemobile.backup.semc" }, { "Show Me Widget", "com.htc.rosiewidgets.showme" }, { "Show Me", "com.htc.showme" },
			{ "System UI", "com.android.systemui" }, { "Timer Plugin", "lanbetra.toolbox.full.plugin.timer" },
			{ "sprite mobile backup", "com.spritemobile.backup.semc" }, { "Google Backup Transport", "com.google.android.backup" },
			{ "Security Storage", "com.android.providers.security" }, { "Settings Storage", "com.android.providers.settings" },
			{ "SIM toolkit", "com.android.stk" }, { "Google Services Framework", "com.google.android.gsf" }, { "smspush", "com.android.smspush" },
			{ "Network Location", "com.google.android.location" }, { "Settings", "com.android.settings" }, { "Google Mobile Service", "com.google.android.gms" },
			{ "digitalclock", "com.sec.android.widgetapp.digitalclock" }, { "applications", "com.android.providers.applications" },
			{ "userdictionary", "com.android.providers.userdictionary" } };

	public static final String TAG = WhitelistHelper.class.getSimpleName();

	/**
	 * Set to true by initDatabase and initHashtable and only read through the getters below.
	 * Nothing in this class sets them back to false.
	 */
	private static boolean isDBInitialed;
	private static boolean isHTInitialed;

	private static DatabaseHelper database;

	static {
		String[] fieldName = new String[] { "AppName", "packageName" };
		String[] fieldType = new String[] { "TEXT", "TEXT" };
		// The column order here makes cursor column 0 the app name and column 1 the package name,
		// which the loaders rely on when they key the map by getString(1).
		database = new DatabaseHelper("whiteList", fieldName, fieldType);
	}

	private static Hashtable<String, String> hashtable = new Hashtable<String, String>();

	/**
	 * Loads the table into the map, and seeds defaults when the table has no rows. The do-while
	 * reads the current row before moving, so it relies on the cursor already sitting on the first
	 * row.
	 */
	public static void initWhitelistOrDatabase(Context context) {

		Cursor dbCursor = null;
		try {
			dbCursor = database.getDatabaseCursor(context, "Select * from " + database.tableName);
			// The map is cleared before it is refilled so that rows deleted from the table do not
			// stay in memory.
			hashtable.clear();
			if (dbCursor.getCount() > 0) {
				do {
					hashtable.put(dbCursor.getString(1), dbCursor.getString(0));
				} while (dbCursor.moveToNext());

			} else {
				initDatabase(context);
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			try {
				ReleaseUtil.release(dbCursor);
				DatabaseHelper.close();
			} catch (Exception ignore) {
			}

		}
	}

	/**
	 * Only adds rows and never removes existing ones, so callers run it on an empty table: after
	 * clear(), or when initWhitelistOrDatabase finds no rows.
	 */
	public static void initDatabase(Context context) {
		isDBInitialed = true;
		for (int i = 0; i < DEFAULT_WHITELIST.length; i++) {
			database.addSingleRecord(context, new String[] { DEFAULT_WHITELIST[i][0], DEFAULT_WHITELIST[i][1] });
			hashtable.put(DEFAULT_WHITELIST[i][1], DEFAULT_WHITELIST[i][0]);
		}

		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> broadcastReceivers = packageManager.queryBroadcastReceivers(new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT"), 0);
		for (int i = 0; i < broadcastReceivers.size(); i++) {
			// Receiver and input-method packages are stored with an empty app name.
			database.addSingleRecord(context, new String[] { "", broadcastReceivers.get(i).activityInfo.packageName.toString() });
			hashtable.put(broadcastReceivers.get(i).activityInfo.packageName.toString(), "");
		}

		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		List<InputMethodInfo> inputMethodList = inputMethodManager.getEnabledInputMethodList();
		for (int i = 0; i < inputMethodList.size(); i++) {
			database.addSingleRecord(context, new String[] { "", inputMethodList.get(i).getPackageName() });
			hashtable.put(inputMethodList.get(i).getPackageName(), "");
		}

	}

	/**
	 * Performs the same load as initWhitelistOrDatabase but does not seed defaults, so an empty
	 * table leaves the map empty.
	 */
	public static void initHashtable(Context context) {
		isHTInitialed = true;
		Cursor dbCursor = null;
		try {
			dbCursor = database.getDatabaseCursor(context, "Select * from " + database.tableName);
			hashtable.clear();
			if (dbCursor.getCount() > 0) {
				do {
					hashtable.put(dbCursor.getString(1), dbCursor.getString(0));
				} while (dbCursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			try {
				ReleaseUtil.release(dbCursor);
				DatabaseHelper.close();
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}

		}
	}

	public static boolean isDBInitialed() {
		return isDBInitialed;
	}

	public static boolean isWhiteListInitialed() {
		return isHTInitialed;
	}

	public static void insert(Context context, String appName, String pkgName) {
		database.addSingleRecord(context, new String[] { appName, pkgName });
		hashtable.put(pkgName, appName);

	}

	public static void delete(Context context, String pkgName) {
		// sqlEscapeString quotes the package name for the WHERE clause. String.valueOf turns a
		// null name into the text "null".
		database.deleteSingleRecord(context, "packageName = " + DatabaseUtils.sqlEscapeString(String.valueOf(pkgName)));
		hashtable.remove(pkgName);

	}

	public static void clear(Context context) {
		database.delectTable(context);
		hashtable.clear();
	}

	public static boolean contains(Context context, String pkgName) {
		// The map is loaded lazily. While the whitelist is empty, every call reads the table
		// again.
		if (hashtable != null && hashtable.size() == 0) {
			initHashtable(context);
		}
		return hashtable.containsKey(pkgName);

	}

	/**
	 * Returns the live Hashtable key enumeration. ViewTask walks it on a background thread.
	 */
	public static Enumeration<String> keys() {
		return hashtable.keys();
	}

}
