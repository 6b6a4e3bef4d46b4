/*
 * Drives the main screen through its tabs, the action-bar quick menu, the back key and the
 * start-up check for an older package. Each test starts from the main activity built in startMain.
 * menuItem reopens the popup for every tap, so menu items are reached by their position in the
 * popup's content view, and the result of each tap is read back through nextStarted.
 */
package lanbetra.memorybooster.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lanbetra.memorybooster.full.process.ProcessFragment;
import lanbetra.memorybooster.full.setting.DefaultPreference;
import lanbetra.memorybooster.full.setting.HoloSettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    /**
     * Package name of the older app whose presence makes the main screen offer to uninstall it.
     */
    private static final String OLD_APP = "com.memorybooster.phonecooler";

    private MainActivity main;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View root() {
        return main.getWindow().getDecorView();
    }

    /**
     * Checks that the pager shows the given page and that only the matching indicator of the three
     * is selected. For example, index 2 expects indicator 3 to be selected and indicators 1 and 2
     * not to be.
     */
    private void assertTab(int index) {
        int[] indicators = { R.id.tab_indicator_1, R.id.tab_indicator_2, R.id.tab_indicator_3 };
        assertEquals(index, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        for (int i = 0; i < indicators.length; i++) {
            assertEquals(i == index, main.findViewById(indicators[i]).isSelected());
        }
    }

    @Test
    public void tabsFollowSwipesAndIndicators() {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        assertTab(1);
        click(root(), R.id.tab_indicator_3);
        assertTab(2);
        click(root(), R.id.tab_indicator_1);
        assertTab(0);
    }

    /**
     * Opens the quick-action menu from the action bar and taps its item at pos.
     */
    private Intent menuItem(int pos) {
        click(root(), R.id.holo_actionbar_menu_ll);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        // The popup must be showing before the tap and gone after it, so every call starts from a
        // closed menu.
        assertTrue(menu.isShowing());
        ((ViewGroup) menu.getContentView()).getChildAt(pos).performClick();
        // Idles before checking, so the dismissal and the start triggered by the tap have already
        // run.
        idle();
        assertFalse(menu.isShowing());
        return nextStarted();
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        assertEquals(HoloSettingsActivity.class.getName(), menuItem(0).getComponent().getClassName());
        assertEquals(SystemInfo.class.getName(), menuItem(1).getComponent().getClassName());
        // Item 2 opens the platform's running-services settings screen and also sets
        // ProcessFragment's update flag, which is checked next.
        assertEquals("com.android.settings.RunningServices", menuItem(2).getComponent().getClassName());
        assertTrue(ProcessFragment.isUpdateNeeded);
        assertEquals(app.getString(R.string.link_more), menuItem(3).getDataString());
        assertEquals(app.getString(R.string.link_rate), menuItem(4).getDataString());
        assertEquals(AboutActivity.class.getName(), menuItem(5).getComponent().getClassName());
        // Item 6 builds a support mail whose text must contain the s_model label, a colon and
        // Build.MODEL.
        Intent mail = menuItem(6);
        assertEquals("mailto:" + app.getString(R.string.support_email), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.s_model) + ": " + Build.MODEL));

        // The hardware menu key must open the same popup as the action-bar button.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void backAreaOpensAboutAndBackTwiceExits() {
        click(root(), R.id.holo_actionbar_back_ll);
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());

        // One event object serves both presses. The first press only shows the exit toast and
        // leaves the activity running; the second finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(app.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void oldAppInstalledOffersItsUninstall() {
        PackageInfo old = new PackageInfo();
        old.packageName = OLD_APP;
        shadowOf(app.getPackageManager()).installPackage(old);
        // The package must be installed before the activity is built again, because the check runs
        // during setup and the activity from startMain was built without it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        View dialog = latestDialogView();
        View ignore = dialog.findViewById(R.id.checkbox_iv);
        ((View) ignore.getParent()).performClick();
        assertTrue(DefaultPreference.get(app).getBoolean(app.getString(R.string.sp_key_version_dialog_ignore), false));
        click(dialog, R.id.holo_button_positive_bv);
        Intent uninstall = nextStarted();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The uninstall intent addresses the old package through a package: URI.
        assertEquals("package:" + OLD_APP, uninstall.getDataString());
    }
}
