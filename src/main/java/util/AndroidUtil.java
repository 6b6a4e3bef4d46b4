/*
 * Reads screen metrics: the width and height in pixels from the activity's default display, and
 * the density scale from the context's resources.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class AndroidUtil {

    public static int getDisplayWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getDisplayHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    /**
     * This is the dp-to-pixel scale factor; for example, it is 2.0 on a 320 dpi screen.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
