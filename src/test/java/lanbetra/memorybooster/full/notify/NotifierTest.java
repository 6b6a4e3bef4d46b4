/*
 * Follows the status-bar notification from the refresh alarm that posts it, through its boost
 * button, to the setting that turns it off and on again. The test sets free memory to a known
 * share of total RAM so the icon and text can be predicted. It fires the alarm's saved broadcast
 * by hand and then clicks the settings entry twice.
 */
package lanbetra.memorybooster.full.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanbetra.memorybooster.full.AppTestSupport;
import lanbetra.memorybooster.full.OneKeyActivity;
import lanbetra.memorybooster.full.R;
import lanbetra.memorybooster.full.setting.HoloSettingsActivity;
import lanbetra.memorybooster.full.widget.QuickBoostWidget;
import util.os.hardware.RamUtil;
import util.ui.FormatUtil;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest extends AppTestSupport {

    private Notification statusbar() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(null, Notifier.ID_STATUSBAR);
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void theRefreshAlarmPostsTheStatusAndTurningItOffRemovesIt() {
        long total = RamUtil.getTotalRam();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Free memory is set to two fifths of total, so the icon index computed below is close to
        // 40. It is exactly 40 when total is a multiple of 5; for a total of 1001, it is 400 * 100
        // / 1001 = 39.
        info.availMem = total * 2 / 5;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

        Notifier.getInstance(app).checkStatusbar();
        // Takes the pending intent of the next scheduled alarm and sends its broadcast directly
        // instead of waiting for the alarm to fire.
        Intent refresh = shadowOf(shadowOf(alarms()).peekNextScheduledAlarm().operation).getSavedIntent();
        app.sendBroadcast(refresh);
        idle();
        Notification notification = statusbar();
        // The icon comes from RAM_STATUS at free memory as a whole, truncated percentage of total.
        assertEquals(Notifier.RAM_STATUS[(int) (info.availMem * 100 / total)], notification.icon);
        // Inflates the remote views locally so their text can be read and their button clicked.
        View status = notification.contentView.apply(app, null);
        String text = ((TextView) status.findViewById(R.id.notifier_text)).getText().toString();
        assertTrue(text.startsWith("Free: " + FormatUtil.formatSize(app, info.availMem) + ", Running: "));
        status.findViewById(R.id.notifier_button_ll).performClick();
        Intent boost = nextStarted();
        assertEquals(OneKeyActivity.class.getName(), boost.getComponent().getClassName());
        assertEquals(QuickBoostWidget.QUICKBOOST, boost.getAction());

        HoloSettingsActivity settings = Robolectric.buildActivity(HoloSettingsActivity.class).setup().get();
        // The setting row is found by the hash of its key string used as a view id. The first
        // click turns the notification off, which must remove both the notification and its alarm.
        settings.findViewById("showNotification".hashCode()).performClick();
        assertNull(statusbar());
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
        // Unlocking the screen while the setting is off must not bring the notification back.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertNull(statusbar());

        // The second click turns the setting on again, and the next unlock posts the notification
        // with the same icon, since memory has not changed.
        settings.findViewById("showNotification".hashCode()).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertEquals(notification.icon, statusbar().icon);
    }
}
