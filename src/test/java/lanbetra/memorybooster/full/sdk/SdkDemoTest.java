/*
 * Builds the demo activity from com.calbevan.sdk and checks that all six buttons have click
 * listeners. Tapping one of them must show a toast with Interstitial.NO_ADS, the message an ad
 * listener receives when a request fails.
 */
package lanbetra.memorybooster.full.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calbevan.sdk.MainActivity;
import com.mobiad.md.Interstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lanbetra.memorybooster.full.AppTestSupport;
import lanbetra.memorybooster.full.R;

@RunWith(RobolectricTestRunner.class)
public class SdkDemoTest extends AppTestSupport {

    @Test
    public void sixButtonsAskForAdsAndTheListenerShowsTheAnswer() {
        Activity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6 };
        for (int id : ids) {
            assertTrue(demo.findViewById(id).hasOnClickListeners());
        }
        // ids[3] is button4. The toast text shows that this button's handler sends the listener's
        // failure message to the screen.
        click(demo.getWindow().getDecorView(), ids[3]);
        assertEquals(Interstitial.NO_ADS, ShadowToast.getTextOfLatestToast());
    }
}
