/*
 * Creates home screen widgets through Robolectric's AppWidgetManager shadow, clicks their views
 * and checks what follows. Quick boost and kill buttons open OneKeyActivity with their actions,
 * and the combo toggle sends the SwitchWidget broadcast. Once MainActivity has run, a switch click
 * flips auto mode, starts or stops OptimizeService and redraws both switch and combo. Auto mode is
 * stored in PreferenceHelper, which the widgets read when they redraw.
 */
package lanbetra.memorybooster.full.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanbetra.memorybooster.full.AppTestSupport;
import lanbetra.memorybooster.full.MainActivity;
import lanbetra.memorybooster.full.OneKeyActivity;
import lanbetra.memorybooster.full.R;
import lanbetra.memorybooster.full.optimize.OptimizeService;
import lanbetra.memorybooster.full.setting.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest extends AppTestSupport {

    private AppWidgetManager widgets;

    /**
     * Each update builds the widget anew from its views, as a home screen does once it restarts.
     */
    @Before
    public void home() {
        widgets = AppWidgetManager.getInstance(app);
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
    }

    @After
    public void keepViews() {
        // The recreate setting is turned back off after each test so it does not carry into tests
        // that rely on views being kept.
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(false);
    }

    /**
     * Creates one widget of the provider and returns the view the shadow holds for it.
     */
    private View widget(Class<? extends AppWidgetProvider> provider, int layout) {
        return shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(provider, layout));
    }

    /**
     * The click must start OneKeyActivity with exactly this action.
     */
    private void assertOpensOneKey(View button, String action) {
        button.performClick();
        Intent intent = nextStarted();
        assertEquals(OneKeyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
    }

    private static int drawableOf(View widget, int id) {
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void buttonsOpenOneKeyActionsAndTheComboToggleAsksTheSwitch() {
        assertOpensOneKey(widget(QuickBoostWidget.class, R.layout.widget_quickboost).findViewById(R.id.widget_quickbooster),
                QuickBoostWidget.QUICKBOOST);
        assertOpensOneKey(widget(KillWidget.class, R.layout.widget_kill).findViewById(R.id.widget_kill),
                KillWidget.KILL_BACKGROUND);
        View combo = widget(ComboWidget.class, R.layout.widget_combo);
        // Auto mode is off by default, so the combo starts with its off image.
        assertEquals(R.drawable.widget_combo_toggleoff, drawableOf(combo, R.id.widget_toggle));
        assertOpensOneKey(combo.findViewById(R.id.widget_icon1), QuickBoostWidget.QUICKBOOST);
        combo.findViewById(R.id.widget_toggle).performClick();
        // The combo's toggle sends a broadcast with the switch's action rather than starting an
        // activity; get(0) is the first broadcast of this test.
        assertEquals(SwitchWidget.AUTOTOGGLE, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void switchRedrawsOnUpdateAndOnceRegisteredTogglesAutoMode() {
        int switchId = shadowOf(widgets).createWidget(SwitchWidget.class, R.layout.widget_switch);
        int comboId = shadowOf(widgets).createWidget(ComboWidget.class, R.layout.widget_combo);
        PreferenceHelper.get(app).setAutoMode(true);
        // An update broadcast redraws the switch from the stored auto mode.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        idle();
        assertEquals(R.drawable.widget_toggleon, drawableOf(shadowOf(widgets).getViewFor(switchId), R.id.widget_switch));
        // The stored value goes back to false while the switch still shows on, so the click below
        // turns auto mode on.
        PreferenceHelper.get(app).setAutoMode(false);

        // The switch click only changes auto mode once MainActivity has run.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Clears services started so far, so the next check sees only the service started by the
        // switch.
        shadowOf(app).clearStartedServices();
        shadowOf(widgets).getViewFor(switchId).findViewById(R.id.widget_switch).performClick();
        idle();
        assertTrue(PreferenceHelper.get(app).isAutoMode());
        assertEquals(OptimizeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.widget_toggleon, drawableOf(shadowOf(widgets).getViewFor(switchId), R.id.widget_switch));
        View combo = shadowOf(widgets).getViewFor(comboId);
        assertEquals(R.drawable.widget_combo_toggleon, drawableOf(combo, R.id.widget_toggle));
        // The combo's toggle and icon keep working after the widget is rebuilt from its views.
        assertTrue(combo.findViewById(R.id.widget_toggle).hasOnClickListeners());
        assertOpensOneKey(combo.findViewById(R.id.widget_icon1), QuickBoostWidget.QUICKBOOST);

        // A second click turns auto mode off and stops the service.
        shadowOf(widgets).getViewFor(switchId).findViewById(R.id.widget_switch).performClick();
        idle();
        assertFalse(PreferenceHelper.get(app).isAutoMode());
        assertEquals(OptimizeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
