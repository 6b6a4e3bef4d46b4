/*
 * Draws a one-button widget whose tap opens OneKeyActivity with the KILL_BACKGROUND action. Each
 * update rebinds that click and pushes the layout to every instance.
 */
package lanbetra.memorybooster.full.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import lanbetra.memorybooster.full.OneKeyActivity;
import lanbetra.memorybooster.full.R;

public class KillWidget extends AppWidgetProvider {

    private final static String TAG = KillWidget.class.getSimpleName();

    /**
     * Public so other code can compare against it. It is the only thing that sets this launch
     * intent apart from the quick-boost one, which targets the same activity.
     */
    public final static String KILL_BACKGROUND = "lanbetra.kill_background";

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.widget_kill);

        Intent i = new Intent(context, OneKeyActivity.class);
        i.setAction(KILL_BACKGROUND);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same
        // activity and action, with its extras replaced.
        rv.setOnClickPendingIntent(R.id.widget_kill, PendingIntent.getActivity(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT));

        // Instruct the widget manager to update the widget
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        awm.updateAppWidget(new ComponentName(context, KillWidget.class), rv);
    }
}
