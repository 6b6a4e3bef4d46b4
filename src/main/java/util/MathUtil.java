/*
 * Parses numbers, returning -1 for input that cannot be parsed, and clamps ints into a range.
 */
package util;

import android.util.Log;

public class MathUtil {

    private static final String TAG = MathUtil.class.getSimpleName();

    public static final float  parseFloat( String str ) {
        float res = -1;
        try {
            // Any exception, including the one thrown for null input, is logged and swallowed,
            // leaving -1.
            res = Float.parseFloat(str);
        } catch (Exception e) {
            Log.d(TAG, "parseLong(): " + e);
        }
        return res;
    }

    public static final long parseLong( String str ) {
        long res = -1;
        try {
            res = Long.parseLong(str);
        } catch (Exception e) {
            Log.d(TAG, "parseLong(): " + e);
        }
        return res;
    }

    public static int clamp( int min, int value, int max) {
        int res = value;
        // Checks min first. For example, clamp(0, 15, 10) returns 10 and clamp(0, -3, 10) returns
        // 0.
        if (value < min) {
            res = min;
        } else if (value > max) {
            res = max;
        }
        return res;
    }



}
