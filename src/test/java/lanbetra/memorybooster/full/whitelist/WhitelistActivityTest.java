/*
 * Installs one system app and one user app into Robolectric's package manager, seeds the whitelist
 * through WhitelistHelper and opens WhitelistActivity. View mode lists only whitelisted installed
 * apps under section headers. Edit mode lists the user apps too, and a tap adds or removes an app
 * with a toast. Restore puts the default whitelist back. WhitelistHelper keeps a static in-memory
 * copy of the list, which is cleared before database checks.
 */
package lanbetra.memorybooster.full.whitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import lanbetra.memorybooster.full.AppTestSupport;
import lanbetra.memorybooster.full.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class WhitelistActivityTest extends AppTestSupport {

    /**
     * The FLAG_SYSTEM app is in the default whitelist and the user app is not, as the restore
     * check shows.
     */
    private static final String SYSTEM_APP = "com.android.settings";
    private static final String USER_APP = "com.example.notes";

    private WhitelistActivity whitelist;
    private StickyListHeadersListView list;

    /**
     * The flags on ApplicationInfo decide whether the package is treated as a system or user app.
     */
    private void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Before
    public void openWhitelist() {
        // Packages are installed before the whitelist is seeded and the activity starts, so both
        // see them.
        install(SYSTEM_APP, ApplicationInfo.FLAG_SYSTEM);
        install(USER_APP, 0);
        WhitelistHelper.initWhitelistOrDatabase(app);
        whitelist = Robolectric.buildActivity(WhitelistActivity.class).setup().get();
        // Lets work posted during start-up finish before the list is read.
        idle();
        list = (StickyListHeadersListView) whitelist.findViewById(R.id.list);
    }

    /**
     * Renders every row and matches its appname text against the package name; these packages have
     * no label, so the name shown is the package name. Returns -1 when no row matches.
     */
    private int positionOf(String pkg) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built with the inner ListView as parent, since that list is what actually
            // holds them.
            View row = list.getAdapter().getView(i, null, list.getWrappedList());
            if (((TextView) row.findViewById(R.id.appname)).getText().toString().equals(pkg)) {
                return i;
            }
        }
        return -1;
    }

    private void tap(String pkg) {
        ListView rows = list.getWrappedList();
        // Clicks go to the inner ListView at the adapter position of the package.
        rows.performItemClick(null, positionOf(pkg), 0);
        idle();
    }

    private String title() {
        return ((TextView) whitelist.findViewById(R.id.holo_actionbar_title_tv)).getText().toString();
    }

    /**
     * Drops the whitelist held in memory, so what follows reads the database.
     */
    private void reloadFromDatabase() throws Exception {
        ((Map<?, ?>) getStatic(WhitelistHelper.class, "hashtable")).clear();
    }

    @Test
    public void viewModeListsInstalledWhitelistedAppsUnderHeaders() throws Exception {
        assertEquals(app.getString(R.string.whitelist_view), title());
        // In view mode the user app is not whitelisted and so gets no row.
        assertEquals(-1, positionOf(USER_APP));
        int settings = positionOf(SYSTEM_APP);
        // The header of the system app's row names the system apps section.
        View header = list.getAdapter().getHeaderView(settings, null, list);
        assertEquals(app.getString(R.string.systemapps), ((TextView) header.findViewById(R.id.text)).getText().toString());

        // the icon comes through the image loader's package:// address
        ImageView icon = (ImageView) list.getAdapter().getView(settings, null, list.getWrappedList()).findViewById(R.id.appicon);
        // Waits up to about 5 s, 500 rounds of 10 ms, running posted work each round, until the
        // icon is set.
        for (int i = 0; i < 500 && icon.getDrawable() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void editAddsAndRemovesAndRestoreBringsBackTheDefaults() throws Exception {
        // The menu control switches between view and edit mode, as the title shows.
        click(whitelist.getWindow().getDecorView(), R.id.holo_actionbar_menu_ll);
        assertEquals(app.getString(R.string.whitelist_edit), title());
        // In edit mode the user app appears, in the group with header id 0.
        assertEquals(0, list.getAdapter().getHeaderId(positionOf(USER_APP)));

        // Tapping an app not yet listed adds it (toast_whitelist_1); tapping a listed one removes
        // it (toast_whitelist_2).
        tap(USER_APP);
        assertEquals(USER_APP + " " + app.getString(R.string.toast_whitelist_1), ShadowToast.getTextOfLatestToast());
        tap(SYSTEM_APP);
        assertEquals(SYSTEM_APP + " " + app.getString(R.string.toast_whitelist_2), ShadowToast.getTextOfLatestToast());
        // Clearing the in-memory copy makes contains read the database, proving both changes were
        // stored.
        reloadFromDatabase();
        assertTrue(WhitelistHelper.contains(app, USER_APP));
        assertFalse(WhitelistHelper.contains(app, SYSTEM_APP));

        click(whitelist.getWindow().getDecorView(), R.id.holo_actionbar_menu_ll);
        assertEquals(app.getString(R.string.whitelist_view), title());
        // Restore runs from view mode and brings back the defaults: the user app out, the system
        // app in and visible again.
        click(whitelist.getWindow().getDecorView(), R.id.restore_bv);
        reloadFromDatabase();
        assertFalse(WhitelistHelper.contains(app, USER_APP));
        assertTrue(WhitelistHelper.contains(app, SYSTEM_APP));
        assertTrue(positionOf(SYSTEM_APP) >= 0);

        click(whitelist.getWindow().getDecorView(), R.id.holo_actionbar_back_ll);
        assertTrue(whitelist.isFinishing());
    }
}
