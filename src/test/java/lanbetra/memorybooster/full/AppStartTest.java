/*
 * Checks a cold start from the launcher. The splash screen must start MainActivity after seeding
 * the whitelist. The main screen must then come up with three pages, three visible tab indicators,
 * the action bar, and the first indicator selected.
 */
package lanbetra.memorybooster.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import lanbetra.memorybooster.full.whitelist.WhitelistHelper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    @Test
    public void splashSeedsWhitelistAndOpensMainScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Polls the main looper, because MainActivity may be started only after queued work has
        // run.
        Intent main = waitForStarted(MainActivity.class);

        // the seeded rows are read back from the database, not from memory
        ((Map<?, ?>) getStatic(WhitelistHelper.class, "hashtable")).clear();
        assertTrue(WhitelistHelper.contains(app, "com.android.settings"));

        // Built from the intent the splash screen sent, so any extras it added reach MainActivity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        for (int id : new int[] { R.id.tab_indicator_1, R.id.tab_indicator_2, R.id.tab_indicator_3 }) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.holo_actionbar_ll).getVisibility());
        // The first page is current at start, so its indicator is the selected one.
        assertTrue(activity.findViewById(R.id.tab_indicator_1).isSelected());
    }
}
