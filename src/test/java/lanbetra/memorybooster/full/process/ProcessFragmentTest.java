/*
 * Exercises the running-apps tab of the main screen against three fake services: a large one, a
 * small one and a whitelisted one. openProcessTab runs before each test. It installs the packages,
 * sets the services, builds the main activity, waits for the stored root check and switches to the
 * second tab, keeping the tab view and its list for the tests. Results are read through the
 * adapter, the activity manager shadow, dialogs and toasts.
 */
package lanbetra.memorybooster.full.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import eu.chainfire.libsuperuser.Shell;
import lanbetra.memorybooster.full.AppTestSupport;
import lanbetra.memorybooster.full.MainActivity;
import lanbetra.memorybooster.full.R;
import lanbetra.memorybooster.full.setting.PreferenceHelper;
import lanbetra.memorybooster.full.whitelist.WhitelistHelper;
import util.os.hardware.CpuUtil;
import util.ui.FormatUtil;

@RunWith(RobolectricTestRunner.class)
public class ProcessFragmentTest extends AppTestSupport {

    /**
     * BIG and SMALL are ordinary packages. WHITELISTED is expected to be in the whitelist once it
     * is filled, so it never appears in the list.
     */
    private static final String BIG = "com.example.big";
    private static final String SMALL = "com.example.small";
    private static final String WHITELISTED = "com.android.settings";

    private MainActivity main;
    private View tab;
    private ListView list;

    /**
     * Installs the package as well as describing its running service. The pid is passed as a long
     * and cut to int.
     */
    private RunningServiceInfo service(String pkg, long pid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        RunningServiceInfo service = new RunningServiceInfo();
        service.service = new ComponentName(pkg, pkg + ".Service");
        service.pid = (int) pid;
        return service;
    }

    /**
     * Runs BIG in this test's own process, so it uses the more RAM, and SMALL in none; opens the
     * process tab once the root check of the main screen has answered.
     */
    @Before
    public void openProcessTab() throws Exception {
        WhitelistHelper.initWhitelistOrDatabase(app);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Arrays.asList(service(SMALL, Integer.MAX_VALUE),
                service(BIG, ProcessHandle.current().pid()), service(WHITELISTED, 1)));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 500 times 10 ms, about five seconds, until isRooted appears in the
        // preferences, which marks the end of the root check. The loop ends as soon as the key is
        // there.
        for (int i = 0; i < 500 && !app.getSharedPreferences(PreferenceHelper.SP_NAME, 0).contains("isRooted"); i++) {
            Thread.sleep(10);
        }
        click(main.getWindow().getDecorView(), R.id.tab_indicator_2);
        // The tab's root is two levels above running_tv, so lookups inside it do not reach views
        // with the same id on other tabs.
        tab = (View) main.findViewById(R.id.running_tv).getParent().getParent();
        list = (ListView) tab.findViewById(R.id.listview_lv);
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the package name from the adapter's item, not from the row's text.
     */
    private String packageAt(int position) {
        return ((ProcessItem) list.getAdapter().getItem(position)).pkgName;
    }

    @Test
    public void listsRunningAppsLargestFirstWithoutTheWhitelist() {
        ListAdapter adapter = list.getAdapter();
        // The whitelisted service is left out, leaving two rows with BIG, the larger, first. The
        // running count reads as a space followed by 2.
        assertEquals(2, adapter.getCount());
        assertEquals(BIG, packageAt(0));
        assertEquals(SMALL, packageAt(1));
        assertEquals(" 2", ((TextView) tab.findViewById(R.id.running_tv)).getText().toString());

        // The select-all box starts on. The first click clears both rows and the second selects
        // them again.
        click(tab, R.id.checkbox_ll);
        assertFalse(row(0).findViewById(R.id.checkBoximage).isSelected());
        assertFalse(row(1).findViewById(R.id.checkBoximage).isSelected());
        click(tab, R.id.checkbox_ll);
        assertTrue(row(1).findViewById(R.id.checkBoximage).isSelected());
    }

    /**
     * Process times come scaled by 10000, so 25 ticks of 1000 are 2.5 percent.
     */
    @Test
    public void cpuUsageIsTheProcessShareOfAllTicksInPercent() {
        // 25 * 10000 over 1000 ticks gives 250, which reads as 2.5 percent. With 0 total ticks the
        // usage is 0.
        assertEquals("2.5", CpuUtil.getProcessCpuUsage(25 * 10000, 1000));
        assertEquals(0f, CpuUtil.calculateProcessCpuUsage(10000, 0), 0f);
    }

    @Test
    public void boostKillsTheSelectedAndShowsTheResultAsTheTipTypeSays() {
        // With everything cleared, boosting only shows a toast saying nothing is selected.
        click(tab, R.id.checkbox_ll);
        click(tab, R.id.boost_bv);
        assertEquals(app.getString(R.string.process_select_none), ShadowToast.getTextOfLatestToast());

        // Selecting row 1, which is SMALL, and boosting kills that package and drops its row. With
        // the default tip type, the result appears in a dialog titled with the full app name.
        row(1).findViewById(R.id.right_ll).performClick();
        click(tab, R.id.boost_bv);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals(SMALL, shadowOf(am).getBackgroundPackage());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.app_name_full),
                ((TextView) latestDialogView().findViewById(R.id.holo_title_tv)).getText().toString());

        // Tip type 1 shows the result as a toast instead: the count, the two optimize texts and
        // the released size, formatted from 0.
        PreferenceHelper.get(app).setTipTypes(1);
        row(0).findViewById(R.id.right_ll).performClick();
        click(tab, R.id.boost_bv);
        assertEquals(BIG, shadowOf(am).getBackgroundPackage());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("1" + app.getString(R.string.toast_optimize_1) + app.getString(R.string.toast_optimize_2)
                + FormatUtil.formatSize(app, 0), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowDialogsForceStopSwitchAndWhitelist() {
        // With root off, the positive button of the info dialog must open the system's app details
        // screen for BIG.
        PreferenceHelper.get(app).setRooted(false);
        row(0).findViewById(R.id.left_ll).performClick();
        idle();
        View info = latestDialogView();
        findText(info, app.getString(R.string.userapps));
        click(info, R.id.holo_button_positive_bv);
        Intent details = nextStarted();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:" + BIG, details.getDataString());
        // The platform broadcast that a package has restarted must remove BIG's row and start the
        // main screen again.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_RESTARTED, Uri.parse("package:" + BIG)));
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A long press opens the row menu, and switching to the fake package fails with
        // switch_failed.
        row(0).findViewById(R.id.left_ll).performLongClick();
        idle();
        findText(latestDialogView(), app.getString(R.string.switchToapp)).performClick();
        assertEquals(app.getString(R.string.switch_failed), ShadowToast.getTextOfLatestToast());
        row(0).findViewById(R.id.left_ll).performLongClick();
        idle();
        // Adding SMALL, now row 0, to the whitelist must empty the list and store the package in
        // the whitelist.
        findText(latestDialogView(), app.getString(R.string.addToWhitelist)).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(WhitelistHelper.contains(app, SMALL));
    }

    @Test
    public void rootedKillsAlsoGoToTheRootHelper() throws Exception {
        // The stored root flag must match whether su is available on the host; the test then
        // forces the flag on.
        assertEquals(Shell.SU.available(), PreferenceHelper.get(app).isRooted());
        PreferenceHelper.get(app).setRooted(true);
        click(tab, R.id.boost_bv);
        // With root on, the boost writes a cmd file to the files directory: kill, a backtick,
        // SMALL and BIG joined by &, then a newline.
        String command = new String(Files.readAllBytes(new File(app.getFilesDir(), "cmd").toPath()));
        assertEquals("kill`" + SMALL + "&" + BIG + "\n", command);
    }
}
