/*
 * Picks German on the languages screen and checks that the code is saved and the check mark moves
 * to it. After a 500 ms delay the app must start SplashActivity and kill its own process. A
 * MainActivity built afterwards then shows its first tab label in German.
 */
package lanbetra.memorybooster.full.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import lanbetra.memorybooster.full.AppTestSupport;
import lanbetra.memorybooster.full.MainActivity;
import lanbetra.memorybooster.full.R;
import lanbetra.memorybooster.full.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class LanguagesSettingsActivityTest extends AppTestSupport {

    @Test
    public void aPickIsSavedAndTheAppRestartsInThatLanguage() {
        LanguagesSettingsActivity languages = Robolectric.buildActivity(LanguagesSettingsActivity.class).setup().get();
        ListView list = (ListView) languages.findViewById(R.id.listview);
        // With nothing chosen yet, row 0 carries the check mark.
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox).isSelected());

        // Position 2 of the list is the German entry, stored as "de".
        list.performItemClick(null, 2, 2);
        assertEquals("de", PreferenceHelper.get(app).getLanguagesValue());
        assertTrue(list.getAdapter().getView(2, null, list).findViewById(R.id.checkbox).isSelected());
        // The restart runs only after the main looper's clock advances 500 ms, so it is not yet
        // visible right after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent restart = nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // ShadowProcess records the kill, so the test process keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // A new MainActivity reads the saved language, so its first tab indicator shows the German
        // text.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView indicator = (TextView) ((ViewGroup) main.findViewById(R.id.tab_indicator_1)).getChildAt(0);
        assertEquals("Speicherstatus", indicator.getText().toString());
    }
}
