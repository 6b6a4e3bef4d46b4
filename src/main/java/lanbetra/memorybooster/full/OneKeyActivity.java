/*
 * Runs one-tap actions started by a home-screen shortcut or widget, with no lasting screen of its
 * own. Creating a shortcut returns a boost shortcut as the activity result. The boost action runs
 * a quick optimization if enough time has passed since the last one. The kill action restarts
 * background packages that are not whitelisted and reports the memory gained. Each path ends with
 * finish() in onCreate; the tasks show their animation before that and report through
 * application-context toasts afterwards.
 */
package lanbetra.memorybooster.full;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import lanbetra.android.os.ModernAsyncTask;
import lanbetra.memorybooster.full.notify.Notifier;
import lanbetra.memorybooster.full.optimize.OptimizeHelper;
import lanbetra.memorybooster.full.optimize.OptimizeResult;
import lanbetra.memorybooster.full.process.ProcessFragment;
import lanbetra.memorybooster.full.process.ProcessTraverse;
import lanbetra.memorybooster.full.process.ProcessTraverseListener;
import lanbetra.memorybooster.full.whitelist.WhitelistHelper;
import lanbetra.memorybooster.full.widget.KillWidget;
import lanbetra.memorybooster.full.widget.QuickBoostWidget;

import java.util.Random;

import util.AndroidUtil;
import util.ToastUtil;
import util.ui.FormatUtil;

public class OneKeyActivity extends Activity {
    /**
     * Same string as the platform's shortcut-creation action.
     */
    public static final String ACTION_CREATE_SHORTCUT = "android.intent.action.CREATE_SHORTCUT";
    public static final String ACTION_BOOST = QuickBoostWidget.QUICKBOOST;
    public static final String ACTION_KILL = KillWidget.KILL_BACKGROUND;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final Intent intent = getIntent();
        final Intent closeWindows = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // Closes open system dialogs, such as the notification shade, before the action runs.
        sendBroadcast(closeWindows);
        if (ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
            createShortcut(this);
        } else if (ACTION_BOOST.equals(intent.getAction())) {
            // When too little time has passed, only the repeat toast is shown and no layout or
            // task is started.
            if (OptimizeHelper.isTimeUp()) {
                setContentView(R.layout.shortcut_onekey);
                new BoostTask().execute();
            } else {
                ToastUtil.showRepeat(getApplicationContext());
            }
        } else if (ACTION_KILL.equals(intent.getAction())) {
            setContentView(R.layout.shortcut_onekey);
            new KillTask().execute();
        }
        // Runs on every path. Each task's onPreExecute, and with it the animation, has already run
        // inside execute(), and their results are reported through the application context.
        finish();
    }

    /**
     * Centers the animation horizontally on the launching icon and pushes it down by 16/1280 of
     * the display height. Example: display height 1920 gives an offset of 24; icon left 100, width
     * 200 gives center x 200; a layout width of 120 gives leftMargin 140. With no source bounds,
     * the animation is centered on screen: display width 1080 and layout width 120 give leftMargin
     * 480.
     */
    private void startAnimation(OneKeyActivity activity, int onlayResId) {
        FrameLayout layout = (FrameLayout) activity.findViewById(R.id.layout);
        layout.setVisibility(View.VISIBLE);
        ImageView onlay = (ImageView) layout.findViewById(R.id.onlay);
        onlay.setImageResource(onlayResId);
        ImageView underlay = (ImageView) layout.findViewById(R.id.underlay);
        underlay.setVisibility(View.VISIBLE);
        Rect rect = activity.getIntent().getSourceBounds();
        if (rect != null) {
            int TOP_OFFSET = AndroidUtil.getDisplayHeight(activity) * 16 / 1280;
            int left = rect.left + rect.width() / 2;
            int top = rect.top + TOP_OFFSET;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            lp.leftMargin = left - lp.width / 2;
            lp.topMargin = top - lp.height / 2;
            layout.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            params.leftMargin = (AndroidUtil.getDisplayWidth(activity) - params.width) / 2;
            params.topMargin = (AndroidUtil.getDisplayHeight(activity) - params.height) / 2;
            layout.setLayoutParams(params);
        }
        Animation underlayAnim = AnimationUtils.loadAnimation(activity, R.anim.shortcut_onekey);
        underlay.startAnimation(underlayAnim);
    }

    /**
     * Builds the shortcut extras (icon, name, boost intent) and returns them with RESULT_OK.
     */
    public static void createShortcut(Activity activity) {
        Intent shortcut = new Intent();
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.drawable.widget_boost));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.quickBoost));
        Intent intent = new Intent(ACTION_BOOST);
        // Targets the calling activity's own class, so the shortcut reopens that class with the
        // boost action.
        intent.setClassName(activity, activity.getClass().getName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // Asks the launcher not to add a second copy of this shortcut.
        shortcut.putExtra("duplicate", false);
        activity.setResult(Activity.RESULT_OK, shortcut);
    }

    class BoostTask extends ModernAsyncTask<Void, Void, Void> {
        private OptimizeResult result;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                result = OptimizeHelper.optimize(getApplicationContext(), OptimizeHelper.MODE_QUICKBOOST);
                // The last-run time is recorded only if optimize returns without throwing, so a
                // failed run does not count toward the interval.
                OptimizeHelper.setLastTime(System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                startAnimation(OneKeyActivity.this, R.drawable.widget_boost_onlay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // If optimize threw, result is still null; this line then throws and is caught,
                // which also skips the status-bar check and the refresh flag.
                ToastUtil.showOptimize(getApplicationContext(), result.processReleased, result.cacheReleased);
                Notifier.getInstance(getApplicationContext()).checkStatusbar();
                // Makes the process list reload the next time it checks this flag.
                ProcessFragment.isUpdateNeeded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class KillTask extends ModernAsyncTask<Void, Void, Void> {
        private long numOfRelease;
        private int numOfKill;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mInfo);
                // Free memory is read before and after the traversal, and the difference is
                // reported.
                long mBefore = mInfo.availMem;
                numOfKill = 0;
                new ProcessTraverse(getApplicationContext()).start(
                        new ProcessTraverseListener() {
                            @Override
                            public void onTraverse(String pkgName) {
                                // Skips whitelisted packages and this app's own package; numOfKill
                                // counts only the packages restarted.
                                if (!WhitelistHelper.contains(getApplicationContext(), pkgName) && !pkgName.equals(getApplicationContext().getPackageName())) {
                                    am.restartPackage(pkgName);
                                    numOfKill++;
                                }
                            }
                        }
                );
                am.getMemoryInfo(mInfo);
                long mAfter = mInfo.availMem;
                // Example: 800 MB free before and 950 MB after give 150 MB; an after value of 780
                // MB gives -20 MB, which is then clamped to 0.
                numOfRelease = mAfter - mBefore;
                // If no gain is measured (zero or negative), nothing is reported as released.
                if (numOfRelease <= 0) {
                    numOfRelease = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                startAnimation(OneKeyActivity.this, R.drawable.widget_kill_onlay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                Resources resources = getApplicationContext().getResources();
                String toast_optimize_1 = resources.getString(R.string.toast_optimize_1);
                String toast_optimize_2 = resources.getString(R.string.toast_optimize_2);
                String memory = FormatUtil.formatSize(getApplicationContext(), numOfRelease);
                // Joined with no added separators, e.g. 3 + two message parts + "150 MB".
                String msg = numOfKill + toast_optimize_1 + toast_optimize_2 + memory;
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                ProcessFragment.isUpdateNeeded = true;
                Notifier.getInstance(getApplicationContext()).checkStatusbar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Random stand-in for the released amount when none could be measured
    private long minusAmend() {
        // nextLong() % 995 lies in -994..994, and its absolute value in 0..994, so the result
        // ranges from 5 to 999.
        long flex = Math.abs(new Random().nextLong() % 995);
        long base = 5l;
        return base + flex;
    }
}
