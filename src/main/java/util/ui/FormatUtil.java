/*
 * Turns sizes, percents and times into display text.
 */
package util.ui;

import android.content.Context;
import android.text.format.Formatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtil {

    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    /**
     * A percent with one decimal and without the sign: 25.34 gives "25.3".
     */
    public static String formatPercent(float percent) {
        // Rounds to tenths through an int: 99.96 becomes 999.6, rounds to 1000, then gives
        // "100.0".
        return String.valueOf(Math.round(percent * 10) / 10f);
    }

    public static String formatTimeAsHHmm(long millis) {
        // Uses the device's default time zone and a 24-hour clock.
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }
}
