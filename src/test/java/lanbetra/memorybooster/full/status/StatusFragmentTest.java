/*
 * Fakes the available memory before MainActivity starts. It checks the used-memory percentage the
 * status screen shows against the machine's real total RAM, and that the boost button works once
 * and then asks the user to wait.
 */
package lanbetra.memorybooster.full.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;

import lanbetra.memorybooster.full.AppTestSupport;
import lanbetra.memorybooster.full.MainActivity;
import lanbetra.memorybooster.full.R;

@RunWith(RobolectricTestRunner.class)
public class StatusFragmentTest extends AppTestSupport {

    /**
     * 300 MiB, i.e. 314,572,800 bytes.
     */
    private static final long AVAILABLE = 300L * 1024 * 1024;

    private MainActivity main;

    @Before
    public void startMain() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = AVAILABLE;
        // Set before the activity is built, so the status screen reads this value when it starts.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void showsUsedPercentOfTheMachinesMemory() throws Exception {
        BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"));
        // The first line of /proc/meminfo is the total in kB. Stripping non-digits and multiplying
        // by 1024 gives bytes, so this test needs a Linux host.
        long total = Long.parseLong(meminfo.readLine().replaceAll("[^0-9]", "")) * 1024;
        meminfo.close();
        // With 8 GiB total: 314572800 × 100 / 8589934592 ≈ 3.66, which truncates to 3, so the
        // screen must show 97%.
        int used = 100 - (int) (AVAILABLE * 100f / total);
        assertEquals(used + "%", ((TextView) main.findViewById(R.id.ram_percent_tv)).getText().toString());
    }

    @Test
    public void boostsOnceThenAsksToWait() {
        click(main.getWindow().getDecorView(), R.id.boost_bv);
        // log_content1 contains a %s for the amount released. Dropping it leaves only the fixed
        // text, which the toast must contain.
        String released = app.getString(R.string.log_content1).replace("%s", "");
        assertTrue(ShadowToast.getTextOfLatestToast().contains(released));
        // A second tap straight after the first gives the repeat warning instead of another boost.
        click(main.getWindow().getDecorView(), R.id.boost_bv);
        assertEquals(app.getString(R.string.toast_repeat), ShadowToast.getTextOfLatestToast());
    }
}
