/*
 * Launches the app as a launcher would, or any named activity, and saves each resulting screen as
 * a PNG. start chooses the activities from system properties. draw idles, then writes the activity
 * window and any dialog still showing. write lays out views that were never sized and renders them
 * to a bitmap file. Native graphics mode is set so that drawing produces real pixels.
 */
package lanbetra.memorybooster.full;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, as the launcher would, and draws each screen to
 * target/screens/. Run it with "mvn -q test -Dtest=Start"; "-Dstart=&lt;activity class&gt;" (and
 * "-Daction=&lt;intent action&gt;") starts that activity instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestSupport {

    @Test
    public void start() throws Exception {
        String start = System.getProperty("start");
        // An unset or empty start property selects the default path: the splash screen first, then
        // the main screen it starts.
        if (start == null || start.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            draw(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
            // Waits for the splash screen to start the main activity and reuses that intent, so
            // the main screen is built with whatever the splash sent.
            Intent main = waitForStarted(MainActivity.class);
            draw(Robolectric.buildActivity(MainActivity.class, main).setup().get());
        } else {
            Class<? extends Activity> type = activityClass(start);
            // If the action property is missing, the intent's action stays null.
            Intent intent = new Intent(app, type).setAction(System.getProperty("action"));
            draw(Robolectric.buildActivity(type, intent).setup().get());
        }
    }

    /**
     * Accepts a fully qualified class name; otherwise it resolves the simple name in this test's
     * package, so AboutActivity becomes lanbetra.memorybooster.full.AboutActivity. The cast is
     * unchecked, so a class that is not an activity only fails later, when it is built.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            return (Class<? extends Activity>) Class.forName(Start.class.getPackage().getName() + "." + name);
        }
    }

    /**
     * Writes the activity's window, and the dialog it shows if any, as PNGs.
     */
    private static void draw(Activity activity) throws Exception {
        idle();
        String name = activity.getClass().getName();
        write(activity.getWindow().getDecorView(), name);
        // Only the newest dialog is considered, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            write(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private static void write(View view, String name) throws Exception {
        // A view with zero width was never laid out. It is measured at exactly 480 wide and at
        // most 800 high, then laid out at its measured size.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // ARGB_8888 keeps full colour and alpha. createBitmap throws if the width or height is
        // still zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        // The quality argument has no effect for PNG, which is lossless.
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + file.getPath());
    }
}
