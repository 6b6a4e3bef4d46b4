/*
 * Checks the log tab of the main screen after boosts are run directly through OptimizeHelper: the
 * order of entries, each row's mode label and the text for the total released. openLogTab builds a
 * fresh main activity and switches to the third tab, and the tests run their boosts before calling
 * it.
 */
package lanbetra.memorybooster.full.log;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanbetra.memorybooster.full.AppTestSupport;
import lanbetra.memorybooster.full.MainActivity;
import lanbetra.memorybooster.full.R;
import lanbetra.memorybooster.full.optimize.OptimizeHelper;
import lanbetra.memorybooster.full.setting.PreferenceHelper;
import util.ui.FormatUtil;

@RunWith(RobolectricTestRunner.class)
public class LogFragmentTest extends AppTestSupport {

    private MainActivity main;

    /**
     * Opens the log tab of a new main screen and gives back its list.
     */
    private ListView openLogTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.getWindow().getDecorView(), R.id.tab_indicator_3);
        // The list is looked up next to log_total_tv in that view's parent, so it is the log tab's
        // listview_lv and not another tab's.
        View tab = main.findViewById(R.id.log_total_tv);
        return (ListView) ((View) tab.getParent()).findViewById(R.id.listview_lv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBoostsNewestFirstWithTheTotal() {
        OptimizeHelper.optimize(app, OptimizeHelper.MODE_QUICKBOOST);
        OptimizeHelper.optimize(app, OptimizeHelper.AUTOBOOST_SCREENOFF);
        ListView list = openLogTab();

        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        // The screen-off boost ran last, so it is at position 0 and the quick boost is at position
        // 1.
        assertEquals(app.getString(R.string.log_boosttype_screenoff), text(adapter.getView(0, null, list), R.id.log_mode_tv));
        assertEquals(app.getString(R.string.quickBoost), text(adapter.getView(1, null, list), R.id.log_mode_tv));
        // The expected total is the stored released sum, formatted with FormatUtil and filled into
        // the log_total string.
        String total = FormatUtil.formatSize(app, PreferenceHelper.get(app).getLogTotalReleased());
        assertEquals(app.getString(R.string.log_total, total), text(main.getWindow().getDecorView(), R.id.log_total_tv));
    }

    @Test
    public void logLengthFiveShowsTheNewestFive() {
        // A log length setting of 0 is expected to keep five entries. Of the six boosts, the
        // oldest one, the threshold boost, drops out, and all five rows show the interval label.
        PreferenceHelper.get(app).setLogLength(0);
        OptimizeHelper.optimize(app, OptimizeHelper.AUTOBOOST_THRESHOLD);
        for (int i = 0; i < 5; i++) {
            OptimizeHelper.optimize(app, OptimizeHelper.AUTOBOOST_INTERVAL);
        }
        ListView list = openLogTab();

        ListAdapter adapter = list.getAdapter();
        assertEquals(5, adapter.getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(app.getString(R.string.log_boosttype_interval), text(adapter.getView(i, null, list), R.id.log_mode_tv));
        }
    }
}
