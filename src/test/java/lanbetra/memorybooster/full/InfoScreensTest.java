/*
 * Checks the system-info and about screens under Robolectric by building each activity and reading
 * back the text it shows. The value helper finds a row by its label text, so the system-info
 * checks rely on each row's label and value sitting in the same child of sysinfo_ll.
 */
package lanbetra.memorybooster.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends AppTestSupport {

    /**
     * Walks the children of sysinfo_ll and returns the value text of the first child whose label
     * equals the given string resource. Children without a label view are skipped, and a label
     * that is never found fails the test rather than returning null.
     */
    private static String value(Activity activity, int labelId) {
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.sysinfo_ll);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = (TextView) rows.getChildAt(i).findViewById(R.id.sysinfo_label_tv);
            if (label != null && label.getText().toString().equals(activity.getString(labelId))) {
                return ((TextView) rows.getChildAt(i).findViewById(R.id.sysinfo_value_tv)).getText().toString();
            }
        }
        throw new AssertionError("no row " + activity.getString(labelId));
    }

    @Test
    public void systemInfoShowsModelAndCores() {
        SystemInfo info = Robolectric.buildActivity(SystemInfo.class).setup().get();
        assertEquals(Build.MODEL, value(info, R.string.s_model));
        // The pattern matches cpu followed by exactly one digit, cpu0 to cpu9, and the screen's
        // core count must equal the number of such entries.
        File[] cores = new File("/sys/devices/system/cpu").listFiles((dir, name) -> Pattern.matches("cpu[0-9]", name));
        assertEquals(String.valueOf(cores.length), value(info, R.string.sysinfo_cores));
        assertTrue(value(info, R.string.sysinfo_usage).endsWith("%"));
    }

    @Test
    public void aboutShowsTheVersionAndBackFinishes() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = (TextView) about.findViewById(R.id.about_version_tv);
        assertTrue(version.getText().toString().contains("1.0 (1)"));
        // Tapping the action-bar back area must finish the about screen.
        click(about.getWindow().getDecorView(), R.id.holo_actionbar_back_ll);
        assertTrue(about.isFinishing());
    }
}
