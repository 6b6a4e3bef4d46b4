/*
 * Wraps a private SharedPreferences file named after the app's package, separate from the default
 * preferences file, with string and boolean accessors. Every put commits synchronously, and get
 * returns a fresh wrapper on each call.
 */
package lanbetra.memorybooster.full.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences kept in a file named after the package.
 */
public class PackagePreference {

    private final SharedPreferences preference;

    private PackagePreference(Context context) {
        // MODE_PRIVATE makes the file readable only by this app.
        preference = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static PackagePreference get(Context context) {
        return new PackagePreference(context);
    }

    public String getString(String key, String defVal) {
        return preference.getString(key, defVal);
    }

    public void putString(String key, String value) {
        preference.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defVal) {
        return preference.getBoolean(key, defVal);
    }

    public void putBoolean(String key, boolean value) {
        preference.edit().putBoolean(key, value).commit();
    }
}
