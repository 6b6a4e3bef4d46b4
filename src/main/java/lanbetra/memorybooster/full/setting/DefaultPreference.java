/*
 * Wraps the default SharedPreferences with typed getters and setters. Every setter commits
 * synchronously, so the value is on disk by the time it returns. get builds a new wrapper on each
 * call; the platform hands back the same SharedPreferences instance for the same file each time.
 */
package lanbetra.memorybooster.full.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences. The settings screen writes its rows here under their own keys,
 * so the modes below read the same keys.
 */
public class DefaultPreference {

    /**
     * Changing any of these key strings leaves values already saved under the old key unread.
     */
    public static final String KEY_NOTIFY_MODE = "showNotification";
    public static final String KEY_AUTO_MODE = "autotoggle";
    public static final String KEY_STARTUP_MODE = "runInBoost";

    private final SharedPreferences preference;

    private DefaultPreference(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static DefaultPreference get(Context context) {
        return new DefaultPreference(context);
    }

    public boolean getBoolean(String key, boolean defVal) {
        return preference.getBoolean(key, defVal);
    }

    public void setBoolean(String key, boolean value) {
        // commit writes to disk before it returns, so a call from the main thread waits on that
        // I/O.
        preference.edit().putBoolean(key, value).commit();
    }

    public long getLong(String key, long defVal) {
        return preference.getLong(key, defVal);
    }

    public void setLong(String key, long value) {
        preference.edit().putLong(key, value).commit();
    }

    public String getString(String key, String defVal) {
        return preference.getString(key, defVal);
    }

    public void putString(String key, String value) {
        preference.edit().putString(key, value).commit();
    }

    /**
     * The status-bar notification is on until it is turned off.
     */
    public boolean getNotifyMode() {
        return getBoolean(KEY_NOTIFY_MODE, true);
    }

    public void setNotifyMode(boolean value) {
        setBoolean(KEY_NOTIFY_MODE, value);
    }

    /**
     * Automatic boosting is off until it is turned on.
     */
    public boolean isAutoMode() {
        return getBoolean(KEY_AUTO_MODE, false);
    }

    public void setAutoMode(boolean value) {
        setBoolean(KEY_AUTO_MODE, value);
    }

    public void setStartupMode(boolean value) {
        setBoolean(KEY_STARTUP_MODE, value);
    }
}
