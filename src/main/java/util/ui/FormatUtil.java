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
     * The percent of a fraction with one decimal and without the sign: 0.253 gives "25.3".
     */
    public static String formatPercent(float fraction) {
        return String.valueOf(Math.round(fraction * 1000) / 10f);
    }

    public static String formatTimeAsHHmm(long millis) {
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }
}
