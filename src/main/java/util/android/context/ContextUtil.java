/*
 * Starts outside activities for a link and for an email draft, from any Context.
 * FLAG_ACTIVITY_NEW_TASK is added because a non-Activity Context, such as a service or the
 * application, can't start an activity without it.
 */
package util.android.context;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ContextUtil {

    /**
     * Opens the address held by the string resource.
     */
    public static void openUrl(Context context, int resId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(resId)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendEmail(Context context, String to, String subject, String body) {
        // ACTION_SENDTO with a mailto: URI offers only mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
