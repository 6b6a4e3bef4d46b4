/*
 * Applies the language chosen in preferences to the context's resources, leaving the locale
 * untouched when the stored value is "default".
 */
package util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import lanbetra.memorybooster.full.setting.PreferenceHelper;

import java.util.Locale;

public class LanguageUtil {

    private static final String TAG = LanguageUtil.class.getSimpleName();

    public static void changeLanguage(Context context) {

        String local = PreferenceHelper.get(context).getLanguagesValue();
        if (!"default".equals(local)) {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            Locale locale = new Locale(local);
            config.locale = locale;
            DisplayMetrics dm = resources.getDisplayMetrics();
            // Mutates the resources' Configuration and pushes it back, so later string lookups
            // through these resources use the chosen language.
            resources.updateConfiguration(config, dm);
        }
    }
}
