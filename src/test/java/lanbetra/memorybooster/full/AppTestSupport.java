/*
 * Base for the Robolectric tests. freshApp runs before each test and resets static fields, some by
 * reflection, so nothing built against an earlier test's Application survives. The helpers drive
 * the paused main looper with idle and take started-activity intents from the shadow application.
 * They also search dialog and view trees for text and ids, failing with an assertion message when
 * something is missing.
 */
package lanbetra.memorybooster.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Map;

import lanbetra.memorybooster.full.notify.Notifier;
import lanbetra.memorybooster.full.optimize.OptimizeAlarm;
import lanbetra.memorybooster.full.optimize.OptimizeCounter;
import lanbetra.memorybooster.full.optimize.OptimizeHelper;
import lanbetra.memorybooster.full.process.ProcessFragment;
import lanbetra.memorybooster.full.setting.HoloSettingsActivity;
import lanbetra.memorybooster.full.setting.PreferenceHelper;
import lanbetra.memorybooster.full.whitelist.DatabaseHelper;
import lanbetra.memorybooster.full.whitelist.WhitelistHelper;
import util.DoubleClickExitUtil;
import util.SensorUtil;
import util.ui.view.ChartView;

/**
 * Gives each test a fresh app: the app's singletons and static state are set back as a new
 * process would have them, and background tasks run in line so each step can be checked.
 */
public abstract class AppTestSupport {

    protected Application app;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // An inline executor runs doInBackground at once on the calling thread, so a test need not
        // wait for a worker. Results posted to the main looper still need idle().
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        setStatic(PreferenceHelper.class, "instance", null);
        setStatic(Notifier.class, "instance", null);
        setStatic(OptimizeAlarm.class, "_instance", null);
        setStatic(SensorUtil.class, "manager", null);
        setStatic(SensorUtil.class, "list", null);
        ((Map<?, ?>) getStatic(WhitelistHelper.class, "hashtable")).clear();
        setStatic(DatabaseHelper.class, "database", null);
        OptimizeHelper.setLastTime(0);
        OptimizeHelper.removeOptimizeListener();
        OptimizeCounter.instance().resetCounter();
        ProcessFragment.isUpdateNeeded = false;
        HoloSettingsActivity.isLogChanged = false;
        DoubleClickExitUtil.delta = 0;
        ChartView.clear();
        // Destroying the loader makes the next getImageLoader call run init again, with this
        // test's Application.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that class itself, so renaming a field
        // makes every test fail here with NoSuchFieldException.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void idle() {
        // Runs every task that is due on the paused main looper, including tasks that those tasks
        // post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until an activity of that class is started, for at most 5 s.
     */
    protected Intent waitForStarted(Class<?> activity) throws InterruptedException {
        // 500 rounds with a 10 ms sleep each give the 5 s limit.
        for (int i = 0; i < 500; i++) {
            idle();
            // getNextStartedActivity removes the intent from the queue, so intents for other
            // activities met on the way are dropped.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
            Thread.sleep(10);
        }
        // fail throws an AssertionError, so the null return is never reached.
        fail(activity.getSimpleName() + " was not started");
        return null;
    }

    protected Intent nextStarted() {
        // Also removes the returned intent from the queue.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /**
     * The content of the dialog shown last.
     */
    protected static View latestDialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // The decor view holds the content a dialog set with getWindow().setContentView, as the
        // holo dialogs do.
        return dialog.getWindow().getDecorView();
    }

    /**
     * The text view under root that shows the text.
     */
    protected static TextView findText(View root, String text) {
        TextView found = textUnder(root, text);
        assertNotNull("no " + text, found);
        return found;
    }

    private static TextView textUnder(View view, String text) {
        // Searches depth-first in child order and matches the whole text exactly; the first match
        // wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textUnder(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("no view " + id, view);
        // A hidden view fails here, since a user could not tap it. The idle() call afterwards runs
        // the work the click posted.
        assertEquals("view " + id + " is shown", View.VISIBLE, view.getVisibility());
        view.performClick();
        idle();
    }
}
