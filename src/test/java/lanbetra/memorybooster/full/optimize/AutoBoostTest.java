/*
 * Checks the automatic boosts that run without the user: on screen off, on the repeating alarm and
 * after boot. Each test starts in auto mode with a threshold of 0 and reads the boost log, newest
 * first, to see whether a boost happened and in which mode. Broadcasts are sent and then idled, so
 * the receivers have run before the log is read.
 */
package lanbetra.memorybooster.full.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import lanbetra.memorybooster.full.AppTestSupport;
import lanbetra.memorybooster.full.log.dao.BoostlogDao;
import lanbetra.memorybooster.full.log.data.Boostlog;
import lanbetra.memorybooster.full.notify.Notifier;
import lanbetra.memorybooster.full.setting.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class AutoBoostTest extends AppTestSupport {

    private PreferenceHelper preference;

    @Before
    public void autoMode() {
        preference = PreferenceHelper.get(app);
        preference.setAutoMode(true);
        preference.setOptimizeThreshold(0);
    }

    /**
     * Fetches up to 50 of the newest entries, more than any test writes, so size checks see the
     * whole log.
     */
    private List<Boostlog> log() {
        return BoostlogDao.getNewest(app, 50);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    @Test
    public void serviceSchedulesTheAlarmAndBoostsOnScreenOffInAutoModeOnly() {
        // Creating the service must schedule an alarm whose intent carries the broadcast_optimize
        // action.
        OptimizeService service = Robolectric.buildService(OptimizeService.class).create().get();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals("broadcast_optimize",
                shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getAction());
        // Screen off logs nothing while the screen-off option is off. With the option on, the same
        // broadcast logs a screen-off boost and the service keeps running.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(log().isEmpty());
        preference.setScreenOffOptimize(true);
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(OptimizeHelper.AUTOBOOST_SCREENOFF, log().get(0).getMode());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Once auto mode is off, a newly created service must stop itself.
        preference.setAutoMode(false);
        service = Robolectric.buildService(OptimizeService.class).create().get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theAlarmBoostsOnceTheIntervalHasPassedAndNotDuringACall() throws Exception {
        // The first alarm comes before the interval of 1 has passed, so it logs nothing.
        preference.setOptimizeInterval(1);
        preference.setSendMessage(true);
        broadcast("broadcast_optimize");
        assertTrue(log().isEmpty());

        // eleven minutes pass since the counter started
        Field started = OptimizeCounter.class.getDeclaredField("_lastTimeMillis");
        // The field is private, so reflection opens it and writes the new start time on the
        // counter's single instance.
        started.setAccessible(true);
        started.setLong(OptimizeCounter.instance(), System.currentTimeMillis() - Duration.ofMinutes(11).toMillis());
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With a call in progress, the alarm is due but must still not boost.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        broadcast("broadcast_optimize");
        assertTrue(log().isEmpty());

        // Once the call ends, the alarm boosts in interval mode and, with send message on, posts
        // the result notification. A second alarm straight after it must leave the log at one
        // entry.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        broadcast("broadcast_optimize");
        assertEquals(OptimizeHelper.AUTOBOOST_INTERVAL, log().get(0).getMode());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(null, Notifier.ID_OPTIMIZE_RESULT));
        broadcast("broadcast_optimize");
        assertEquals(1, log().size());
    }

    @Test
    public void bootBoostsWhenStartupBoostIsOn() {
        // The test never turns startup boost on, so it must be on by default for boot to log a
        // startup boost.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(OptimizeHelper.MODE_STARTUPBOOST, log().get(0).getMode());
        // free memory did not grow, so nothing is logged as released
        assertEquals(0, log().get(0).getKillReleased());
        // With startup boost off, a second boot adds no entry.
        preference.setStartupMode(false);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(1, log().size());
    }
}
