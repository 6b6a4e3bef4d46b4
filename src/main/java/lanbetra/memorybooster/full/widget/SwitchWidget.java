/*
 * Handles the switch widget's own update broadcast and the auto-mode toggle broadcast sent by the
 * switch and combo widgets. onReceive is overridden without calling super, so updates are drawn
 * inline rather than through onUpdate. A toggle flips the auto-mode preference, starts or stops
 * OptimizeService to match, and redraws both the switch and combo widgets from the new value.
 * Until the preference reports registration, a toggle opens the market check and prepares the
 * whitelist database instead.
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
import lanbetra.memorybooster.full.optimize.OptimizeService;
import lanbetra.memorybooster.full.setting.PreferenceHelper;
import lanbetra.memorybooster.full.whitelist.WhitelistHelper;

import util.market.MarketCheckActivity;

public class SwitchWidget extends AppWidgetProvider {

    public static final String TAG = SwitchWidget.class.getSimpleName();

    /**
     * Action carried by the toggle broadcasts that getPendingIntent and ComboWidget build.
     */
    public static final String AUTOTOGGLE = "lanbetra.autoggle";
    /**
     * Rebuilt on every receive. It holds whichever layout is being assembled: first the switch
     * widget's, then the combo widget's.
     */
    private RemoteViews views;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        views = new RemoteViews(context.getPackageName(), R.layout.widget_switch);
        PreferenceHelper preference = PreferenceHelper.get(context);
        // Update broadcasts only redraw from the stored setting; nothing is toggled, started or
        // stopped.
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            if (preference.isAutoMode()) {
                views.setImageViewResource(R.id.widget_switch, R.drawable.widget_toggleon);
            } else {
                views.setImageViewResource(R.id.widget_switch, R.drawable.widget_toggleoff);
            }
            views.setOnClickPendingIntent(R.id.widget_switch, getPendingIntent(context, SwitchWidget.AUTOTOGGLE));
            AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, SwitchWidget.class), views);
        } else if (action.equals(AUTOTOGGLE)) {
            boolean isRegister = checkRegisterState(context);
            // When unregistered, the setting stays as it was and neither widget is redrawn.
            if (!isRegister) {
                // market check
                MarketCheckActivity.start(context);
                // init whitelist database
                WhitelistHelper.initDatabase(context);
            } else {

                /**
                 * switch widget
                 */
                preference.toogleAutoMode();
                views = new RemoteViews(context.getPackageName(), R.layout.widget_switch);
                // Reading isAutoMode after toogleAutoMode gives the new state. For example, off
                // before the tap means the image turns on and OptimizeService is started.
                if (preference.isAutoMode()) {
                    views.setImageViewResource(R.id.widget_switch, R.drawable.widget_toggleon);
                    context.startService(new Intent(context, OptimizeService.class));
                } else {
                    views.setImageViewResource(R.id.widget_switch, R.drawable.widget_toggleoff);
                    context.stopService(new Intent(context, OptimizeService.class));
                }
                views.setOnClickPendingIntent(R.id.widget_switch, getPendingIntent(context, SwitchWidget.AUTOTOGGLE));
                AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, SwitchWidget.class), views);

                /**
                 * combo widget
                 */
                views = new RemoteViews(context.getPackageName(), R.layout.widget_combo);
                // The combo widget is driven by the same new value, so both toggle images show the
                // same state.
                if (preference.isAutoMode()) {
                    views.setImageViewResource(R.id.widget_toggle, R.drawable.widget_combo_toggleon);
                    context.startService(new Intent(context, OptimizeService.class));
                } else {
                    views.setImageViewResource(R.id.widget_toggle, R.drawable.widget_combo_toggleoff);
                    context.stopService(new Intent(context, OptimizeService.class));
                }
                views.setOnClickPendingIntent(R.id.widget_toggle, getPendingIntent(context, SwitchWidget.AUTOTOGGLE));
                Intent i = new Intent(context, OneKeyActivity.class);
                i.setAction(QuickBoostWidget.QUICKBOOST);
                // updateAppWidget replaces the combo widget's whole view set, so the quick-boost
                // icon click must be bound again here or it would stop responding.
                views.setOnClickPendingIntent(R.id.widget_icon1, PendingIntent.getActivity(context, 0, i,
                        PendingIntent.FLAG_UPDATE_CURRENT));
                // Instruct the widget manager to update the widget
                AppWidgetManager awm = AppWidgetManager.getInstance(context);
                awm.updateAppWidget(new ComponentName(context, ComboWidget.class), views);

            }


        }
    }

    /**
     * Builds an implicit broadcast with the given action, request code 0 and FLAG_UPDATE_CURRENT,
     * so repeated calls with one action yield the same PendingIntent.
     */
    public static PendingIntent getPendingIntent(Context context, String action) {
        Intent i = new Intent(action);
        i.setAction(action);
        return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean checkRegisterState(Context context) {
        return PreferenceHelper.get(context).isRegistered();
    }
}
