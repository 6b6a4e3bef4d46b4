/*
 * Runs the one-key activity with each action it handles and checks what it leaves behind: the
 * shortcut result, the boost log, toasts and the background package that was killed. Every run
 * goes through run, which builds the activity with the given action, idles, and requires that the
 * activity is already finishing, since each action is expected to end it.
 */
package lanbetra.memorybooster.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import lanbetra.memorybooster.full.log.dao.BoostlogDao;
import lanbetra.memorybooster.full.optimize.OptimizeHelper;
import lanbetra.memorybooster.full.whitelist.WhitelistHelper;
import util.ui.FormatUtil;

@RunWith(RobolectricTestRunner.class)
public class OneKeyActivityTest extends AppTestSupport {

    private Activity run(String action) {
        Activity oneKey = Robolectric.buildActivity(OneKeyActivity.class, new Intent(action)).setup().get();
        idle();
        assertTrue(oneKey.isFinishing());
        return oneKey;
    }

    @Test
    public void createShortcutReturnsTheQuickBoostShortcut() {
        Activity oneKey = run(OneKeyActivity.ACTION_CREATE_SHORTCUT);
        assertEquals(Activity.RESULT_OK, shadowOf(oneKey).getResultCode());
        Intent shortcut = shadowOf(oneKey).getResultIntent();
        // The shortcut carries the quick-boost name and an intent that reopens this activity with
        // ACTION_BOOST.
        assertEquals(app.getString(R.string.quickBoost), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent boost = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(OneKeyActivity.ACTION_BOOST, boost.getAction());
        assertEquals(OneKeyActivity.class.getName(), boost.getComponent().getClassName());
    }

    @Test
    public void quickBoostBoostsOnceAndLogsThenAsksToWait() {
        run(OneKeyActivity.ACTION_BOOST);
        // The toast must contain the log_content1 text with its %s placeholder removed, so the
        // check holds whatever amount was filled in.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(app.getString(R.string.log_content1).replace("%s", "")));
        assertEquals(OptimizeHelper.MODE_QUICKBOOST, BoostlogDao.getNewest(app, 1).get(0).getMode());
        // A second boost straight after the first is refused with toast_repeat and adds no log
        // entry, so only one entry is found among up to ten fetched.
        run(OneKeyActivity.ACTION_BOOST);
        assertEquals(app.getString(R.string.toast_repeat), ShadowToast.getTextOfLatestToast());
        assertEquals(1, BoostlogDao.getNewest(app, 10).size());
    }

    @Test
    public void killBackgroundRestartsWhatIsNeitherWhitelistedNorThisApp() {
        // Fills the whitelist first, so com.android.settings counts as whitelisted when the kill
        // runs.
        WhitelistHelper.initWhitelistOrDatabase(app);
        List<RunningServiceInfo> services = new ArrayList<RunningServiceInfo>();
        // Three running services are set up: an ordinary package, a whitelisted one and this app's
        // own. Only the first may be killed.
        for (String pkg : new String[] { "com.example.game", "com.android.settings", app.getPackageName() }) {
            RunningServiceInfo service = new RunningServiceInfo();
            service.service = new ComponentName(pkg, pkg + ".Service");
            services.add(service);
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(services);

        run(OneKeyActivity.ACTION_KILL);
        // The shadow records the last package passed to a background kill, and that must be the
        // ordinary one.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        // free memory did not grow, so nothing is reported as released
        assertEquals("1 apps closed, memory released: " + FormatUtil.formatSize(app, 0), ShadowToast.getTextOfLatestToast());
    }
}
