/*
 * Draws a one-button widget whose tap opens OneKeyActivity with the QUICKBOOST action, pushing the
 * same views to every instance of this widget on each update.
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

public class QuickBoostWidget  extends AppWidgetProvider {

    private final static String TAG = QuickBoostWidget.class.getSimpleName();

    /**
     * ComboWidget and SwitchWidget also use this for their quick-boost icon, so all three launch
     * intents carry this same action.
     */
    public static String QUICKBOOST = "lanbetra.quickboost";

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.widget_quickboost);

        Intent i = new Intent(context, OneKeyActivity.class);
        i.setAction(QUICKBOOST);
        // It has the same activity, action and request code 0 as ComboWidget's icon, so this is
        // the same PendingIntent that ComboWidget binds.
        rv.setOnClickPendingIntent(R.id.widget_quickbooster, PendingIntent.getActivity(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT));

        // Instruct the widget manager to update the widget
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        awm.updateAppWidget(new ComponentName(context, QuickBoostWidget.class), rv);
    }
}
