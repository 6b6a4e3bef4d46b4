/*
 * Test shadow that turns a provider-wide widget update into an update of each widget id bound to
 * that provider.
 */
package lanbetra.memorybooster.full;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's widget manager drops an update addressed to a provider; a phone's home screen
 * shows it on each of that provider's widgets. This one hands it to each of them.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHostManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Passes the provider's widget ids, with the same views, to the parent shadow's id-array
        // update.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
