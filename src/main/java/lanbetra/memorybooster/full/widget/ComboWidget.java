/*
 * Draws the combined home-screen widget: an auto-mode toggle whose image reflects the stored
 * auto-mode setting, and an icon that opens OneKeyActivity for a quick boost. SwitchWidget
 * rebuilds the same layout after each toggle, so both places must bind the same view ids.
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
import lanbetra.memorybooster.full.setting.PreferenceHelper;

public class ComboWidget extends AppWidgetProvider {

    private final static String TAG = ComboWidget.class.getSimpleName();

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.widget_combo);
        // The image only mirrors the stored setting. Tapping does not flip it here; it sends the
        // AUTOTOGGLE broadcast that SwitchWidget.onReceive handles.
        if (PreferenceHelper.get(context).isAutoMode()) {
            rv.setImageViewResource(R.id.widget_toggle,
                    R.drawable.widget_combo_toggleon);
        } else {
            rv.setImageViewResource(R.id.widget_toggle,
                    R.drawable.widget_combo_toggleoff);
        }
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(
                SwitchWidget.AUTOTOGGLE), PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.widget_toggle, pi);

        Intent i = new Intent(context, OneKeyActivity.class);
        i.setAction(QuickBoostWidget.QUICKBOOST);
        rv.setOnClickPendingIntent(R.id.widget_icon1, PendingIntent.getActivity(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT));

        // Instruct the widget manager to update the widget
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        // Updating by component rather than by appWidgetIds pushes the same views to every placed
        // instance of this widget.
        awm.updateAppWidget(new ComponentName(context, ComboWidget.class), rv);
    }
}
