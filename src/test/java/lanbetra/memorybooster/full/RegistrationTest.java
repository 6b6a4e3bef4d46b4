/*
 * Checks registration from three sides: the switch widget's auto toggle while unregistered, a code
 * sent to a local stub server, and codes rejected with no server running. The register helper
 * types a code, taps Register and returns the title of the alert that answers, so every outcome is
 * compared as a dialog title. None of the paths may leave the app registered.
 */
package lanbetra.memorybooster.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.Socket;

import lanbetra.memorybooster.full.setting.PreferenceHelper;
import lanbetra.memorybooster.full.widget.SwitchWidget;
import util.market.MarketCheckActivity;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AppTestSupport {

    /**
     * Enters the code on a new register screen, taps Register and gives back the answer's title.
     */
    private String register(String code) {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((TextView) register.findViewById(R.id.registerInput)).setText(code);
        click(register.getWindow().getDecorView(), R.id.register);
        // Reads the newest alert dialog, so the tap must already have shown one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void switchWidgetWhileUnregisteredOpensTheMarketCheckThenRegistration() throws Exception {
        // Toggling auto mode while unregistered must not turn auto mode on; it must start the
        // market check instead.
        app.sendBroadcast(new Intent(SwitchWidget.AUTOTOGGLE));
        Intent check = waitForStarted(MarketCheckActivity.class);
        assertFalse(PreferenceHelper.get(app).isAutoMode());

        // Builds the market check from the intent that was started; it must start the register
        // screen and finish itself.
        Activity market = Robolectric.buildActivity(MarketCheckActivity.class, check).setup().get();
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(market.isFinishing());
        assertFalse(PreferenceHelper.get(app).isRegistered());
    }

    @Test
    public void theServerRefusesAFifteenCharacterCode() throws Exception {
        // Starts the stub server from the stubs folder under the working directory and shares its
        // output with the test's. The finally block stops the server and waits for it even if an
        // assertion fails.
        Process server = new ProcessBuilder("python3", "stubs/registration-server.py").inheritIO().start();
        try {
            // Polls up to 100 times with 50 ms pauses, about five seconds, until the port accepts
            // a connection. The test goes on either way.
            for (int i = 0; i < 100 && !listening(); i++) {
                Thread.sleep(50);
            }
            assertEquals(app.getString(R.string.z_i_t), register("ABCDE12345ABCDE"));
            assertFalse(PreferenceHelper.get(app).isRegistered());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /**
     * Returns true once a TCP connection to port 80 on the loopback address succeeds.
     * Try-with-resources closes the socket at once, and any exception counts as not listening.
     */
    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void wrongAndEmptyCodesAreInvalidOffline() {
        // A short code and an empty code both get the z_i_t title with no server running.
        assertEquals(app.getString(R.string.z_i_t), register("12345"));
        assertEquals(app.getString(R.string.z_i_t), register(""));
        assertFalse(PreferenceHelper.get(app).isRegistered());
    }
}
