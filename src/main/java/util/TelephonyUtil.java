/*
 * Collects device facts for display: carrier name, line number and phone type through
 * TelephonyManager, CPU core count from sysfs, and screen size and density from the activity's
 * display. The telephony methods fall back to the unknown string resource when a value is missing.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import lanbetra.memorybooster.full.R;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class TelephonyUtil {

    /**
     * Fetches the service anew on each call; getOperatorName calls it up to three times.
     */
    public static TelephonyManager TM( Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getOperatorName( Context context) {
        // Falls back on both null and empty names, whereas getPhoneNumber falls back on null only.
        return TM(context).getNetworkOperatorName()!=null && !TM(context).getNetworkOperatorName().equals("") ? TM(context).getNetworkOperatorName(): context.getString(R.string.unknown);
    }

    public static String getPhoneNumber( Context context) {
        return TM(context).getLine1Number()!= null? TM(context).getLine1Number(): context.getString(R.string.unknown);
    }

    public static String getPhoneTypeString( Context context) {
        String res= context.getString(R.string.unknown);
        // PHONE_TYPE_NONE and any unlisted type keep the unknown string.
        switch (TM(context).getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                res="CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                res="GSM";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                res="SIP";
                break;
            case TelephonyManager.PHONE_TYPE_NONE:
            default:
                break;
        }
        return res;
    }

    public static int getNumCores() {
        int res = 1;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // Matches "cpu" followed by exactly one digit. For example, cpu0 to cpu3 give
                    // 4, and entries such as cpufreq or cpu10 are not counted.
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            }
            File[] files = dir.listFiles(new CpuFilter());
            // If the directory can't be listed, files is null; the exception is caught and 1 is
            // returned.
            res = files.length;
        } catch( Exception e) {

        }
        return res;
    }

    public static String getResolution( Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width comes first, e.g. "1080 x 1920".
        return metrics.widthPixels + " x " + metrics.heightPixels;
    }

    public static int getDensityDpi( Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }
}
