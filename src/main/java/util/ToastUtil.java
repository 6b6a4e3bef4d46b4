/*
 * Shows long toasts: a fixed repeat message, or an optimize summary built from three string
 * resources with sizes formatted by Formatter.
 */
package util;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.Toast;

import lanbetra.memorybooster.full.R;

public class ToastUtil {

    public static void showRepeat(Context context) {
        String str = context.getString(R.string.toast_repeat);
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }

    public static void showOptimize(Context context, long memory, long cache) {
        // formatFileSize takes a byte count, so memory and cache are in bytes.
        String str_memory = Formatter.formatFileSize(context, memory);
        String optimize_string = String.format(context.getString(R.string.log_content1), str_memory);
        // The cache sentence is added only for a positive cache size; log_content3 always ends the
        // message.
        if (cache>0){
            str_memory = Formatter.formatFileSize(context,cache);
            optimize_string += String.format(context.getString(R.string.log_content2), str_memory);
        }

        optimize_string += context.getString(R.string.log_content3);
        Toast.makeText(context, optimize_string, Toast.LENGTH_LONG).show();
    }
}
