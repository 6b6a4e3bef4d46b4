/*
 * Finishes an activity only on a second exit call within timeDelta milliseconds; otherwise it
 * shows a toast and restarts the window.
 */
package util;

import android.app.Activity;
import android.widget.Toast;

public class DoubleClickExitUtil {

    public static long delta;

    public static void exit( Activity activity, long timeDelta, String str) {
        // Example: stamp 10000, call at 11500, timeDelta 2000. Then 1500 ≤ 2000, so the activity
        // finishes.
        delta = System.currentTimeMillis() - delta;
        if (delta > timeDelta ) {
            Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
            delta = System.currentTimeMillis();
        } else {
            activity.finish();
        }
    }

    public static void exit( Activity activity, long timeDelta, int strId) {
        exit( activity, timeDelta, activity.getString(strId));
    }


}
