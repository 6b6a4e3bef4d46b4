/*
 * Drives the settings screen through Robolectric. Each row is found by a view id equal to its
 * preference key's hashCode, and its check mark sits at that id plus 4. The tests tap checkboxes
 * and reopen the screen to see the values stored through PreferenceHelper. They pick options in
 * the row dialogs, and they toggle auto mode to see the widgets redrawn and OptimizeService
 * started or stopped. They also feed OptimizeReciever faked free memory to check the threshold
 * boost. Every step reads and writes the app's shared preferences and boost log, so the order of
 * taps within a test matters.
 */
package lanbetra.memorybooster.full.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanbetra.memorybooster.full.AppTestSupport;
import lanbetra.memorybooster.full.R;
import lanbetra.memorybooster.full.log.dao.BoostlogDao;
import lanbetra.memorybooster.full.optimize.OptimizeHelper;
import lanbetra.memorybooster.full.optimize.OptimizeReciever;
import lanbetra.memorybooster.full.optimize.OptimizeService;
import lanbetra.memorybooster.full.whitelist.WhitelistActivity;
import lanbetra.memorybooster.full.widget.ComboWidget;
import lanbetra.memorybooster.full.widget.SwitchWidget;
import util.os.hardware.RamUtil;

@RunWith(RobolectricTestRunner.class)
public class HoloSettingsActivityTest extends AppTestSupport {

    /**
     * Reassigned each time openSettings runs, so a test can rebuild the screen and read check
     * marks from stored values rather than from the old views.
     */
    private HoloSettingsActivity settings;
    private PreferenceHelper preference;

    @Before
    public void openSettings() {
        settings = Robolectric.buildActivity(HoloSettingsActivity.class).setup().get();
        preference = PreferenceHelper.get(app);
    }

    /**
     * The row's view id is key.hashCode(). The idle afterwards lets work posted by the click run
     * before the caller asserts.
     */
    private void tap(String key) {
        settings.findViewById(key.hashCode()).performClick();
        idle();
    }

    /**
     * The check mark's id is the row id plus 4. Its selected state is what the screen shows as
     * checked.
     */
    private boolean checked(String key) {
        return settings.findViewById(4 + key.hashCode()).isSelected();
    }

    /**
     * Opens the row's dialog, picks the option at index and closes the dialog with OK.
     */
    private void pick(String key, int index) {
        // Opening the dialog through tap first means latestDialogView returns the dialog for this
        // key, not an earlier one.
        tap(key);
        View dialog = latestDialogView();
        ((ViewGroup) dialog.findViewById(R.id.content_ll)).getChildAt(index).performClick();
        click(dialog, R.id.holo_button_positive_bv);
    }

    /**
     * Reopens the row's dialog and leaves it open. Child 1 of an option row is its check mark,
     * selected when that option is the stored value.
     */
    private boolean shownChecked(String key, int index) {
        tap(key);
        ViewGroup option = (ViewGroup) ((ViewGroup) latestDialogView().findViewById(R.id.content_ll)).getChildAt(index);
        return option.getChildAt(1).isSelected();
    }

    /**
     * Returns the resource id the ImageView's drawable was made from, so results can be compared
     * with R.drawable constants.
     */
    private int drawableOf(View widget, int id) {
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void checkboxesFlipAndPersist() {
        // One tap flips each checkbox. The asserted values are therefore the opposite of the
        // defaults, e.g. sendMessage starts off and becomes true.
        tap("showNotification");
        tap("runInBoost");
        tap("sendMessage");
        tap("boost_gc");
        tap("boost_cache");
        assertFalse(preference.getNotifyMode());
        assertFalse(preference.getStartupMode());
        assertTrue(preference.needSendMessage());
        assertFalse(preference.boostWithGc());
        assertFalse(preference.boostWithCache());

        // A fresh activity shows the stored values, which proves the taps were persisted and not
        // only drawn.
        openSettings();
        assertFalse(checked("showNotification"));
        assertFalse(checked("runInBoost"));
        assertTrue(checked("sendMessage"));
        assertFalse(checked("boost_gc"));
        assertFalse(checked("boost_cache"));
    }

    @Test
    public void autoModeEnablesItsRowsRedrawsTheWidgetsAndRunsTheService() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Both widgets must exist before auto mode changes, so that the redraw has views to
        // update.
        int switchId = shadowOf(widgets).createWidget(SwitchWidget.class, R.layout.widget_switch);
        int comboId = shadowOf(widgets).createWidget(ComboWidget.class, R.layout.widget_combo);
        // While auto mode is off, the screenoff row does not change the preference; it only starts
        // flipping after autotoggle.
        tap("screenoff");
        assertFalse(preference.isScreenOffOptimize());

        tap("autotoggle");
        assertTrue(preference.isAutoMode());
        // getNextStartedService consumes the intent it returns, so each such check sees a later
        // start.
        assertEquals(OptimizeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.widget_toggleon, drawableOf(shadowOf(widgets).getViewFor(switchId), R.id.widget_switch));
        assertEquals(R.drawable.widget_combo_toggleon, drawableOf(shadowOf(widgets).getViewFor(comboId), R.id.widget_toggle));
        tap("screenoff");
        assertTrue(preference.isScreenOffOptimize());

        // The second tap turns auto mode off again, stops the service and redraws the switch in
        // its off image.
        tap("autotoggle");
        assertFalse(preference.isAutoMode());
        assertEquals(OptimizeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.widget_toggleoff, drawableOf(shadowOf(widgets).getViewFor(switchId), R.id.widget_switch));
    }

    @Test
    public void dialogsStoreThePickAndShowItCheckedNextTime() {
        // Auto mode is switched on first because the rows below only respond when it is on.
        tap("autotoggle");
        pick("logLength", 1);
        pick("tipTypes", 1);
        pick("securityLevel", 2);
        pick("background", 3);
        // The refresh dialog uses fixed option ids instead of a content_ll list. Choosing
        // refresh3_ll, the third option, stores 2.
        tap("notifier_refresh");
        click(latestDialogView(), R.id.refresh3_ll);
        click(latestDialogView(), R.id.holo_button_positive_bv);

        // The list-dialog picks store their zero-based index directly, e.g. index 1 of logLength
        // becomes 1.
        assertEquals(1, preference.getLogLength());
        assertTrue(HoloSettingsActivity.isLogChanged);
        assertEquals(1, preference.getTipTypes());
        assertEquals(2, preference.getSecurityLevel());
        assertEquals(3, preference.getOptimizeInterval());
        assertEquals(2, preference.getNotifierRefresh());
        assertTrue(shownChecked("logLength", 1));
        assertTrue(shownChecked("background", 3));
        // The refresh dialog is read through checkbox3_iv because it has no content_ll list for
        // shownChecked to walk.
        tap("notifier_refresh");
        assertTrue(latestDialogView().findViewById(R.id.checkbox3_iv).isSelected());
    }

    /**
     * Frees the given share of the machine's RAM and sends the auto-boost alarm; true when it
     * boosted on the threshold.
     */
    private boolean thresholdBoostAt(float free) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Sets available memory to a share of total RAM. With free 0.24 and 4 GiB total, availMem
        // becomes about 0.96 GiB.
        info.availMem = (long) (RamUtil.getTotalRam() * free);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // A boost is detected by the log growing, counting at most the 50 newest entries. The
        // newest entry must also carry the threshold mode, so a boost of another kind does not
        // count.
        int before = BoostlogDao.getNewest(app, 50).size();
        // The receiver is called directly with the alarm's action, so no alarm or broadcast
        // delivery is needed.
        new OptimizeReciever().onReceive(app, new Intent("broadcast_optimize"));
        return BoostlogDao.getNewest(app, 50).size() > before
                && BoostlogDao.getNewest(app, 1).get(0).getMode() == OptimizeHelper.AUTOBOOST_THRESHOLD;
    }

    @Test
    public void aThresholdOfNPercentBoostsBelowNPercentFree() {
        tap("autotoggle");
        // Option 0 of the background dialog sets the interval that the later receiver call runs
        // under.
        pick("background", 0);
        tap("runBelow");
        // The fifth option row (index 4) holds a label "25%" as its first child.
        TextView option = (TextView) ((ViewGroup) ((ViewGroup) latestDialogView().findViewById(R.id.content_ll)).getChildAt(4)).getChildAt(0);
        assertEquals("25%", option.getText().toString());
        ((View) option.getParent()).performClick();

        // 24% free is below the 25% threshold and boosts; 26% is above it and must not add a
        // threshold entry.
        assertTrue(thresholdBoostAt(0.24f));
        assertFalse(thresholdBoostAt(0.26f));
    }

    @Test
    public void whitelistAndLanguageRowsOpenTheirScreensAndBackFinishes() {
        tap("whiteList");
        assertEquals(WhitelistActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The languages row's key comes from a string resource, so its id is that string's
        // hashCode.
        tap(app.getString(R.string.sp_key_languages));
        assertEquals(LanguagesSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The action bar's back control finishes the settings activity.
        click(settings.getWindow().getDecorView(), R.id.holo_actionbar_back_ll);
        assertTrue(settings.isFinishing());
    }
}
