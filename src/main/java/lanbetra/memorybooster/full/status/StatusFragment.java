/*
 * Drives the status tab. While the view exists, a Runnable that reposts itself on a Handler reruns
 * refresh every REFRESH_DELAY ms, and the fragment is registered as OptimizeHelper's listener;
 * onDestroyView undoes both. A tap on the boost button starts BoostTask. The task disables the
 * button and runs a quick boost on a background thread. It then records the time, flags the
 * process tab, updates the notifier, and re-enables the button and refreshes if the fragment is
 * still attached.
 */
package lanbetra.memorybooster.full.status;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lanbetra.android.os.ModernAsyncTask;
import lanbetra.memorybooster.full.R;
import lanbetra.memorybooster.full.notify.Notifier;
import lanbetra.memorybooster.full.optimize.IOptimizeListener;
import lanbetra.memorybooster.full.optimize.OptimizeHelper;
import lanbetra.memorybooster.full.optimize.OptimizeResult;
import lanbetra.memorybooster.full.process.ProcessFragment;
import lanbetra.memorybooster.full.setting.PreferenceHelper;

import util.ToastUtil;
import util.os.hardware.RamUtil;
import util.os.hardware.StatFsUtil;
import util.ui.FormatUtil;
import util.ui.view.ChartView;

/**
 * The memory-status tab: RAM and storage use, a chart of recent RAM use and a boost button. It
 * refreshes while its view exists, and hears each step of every boost while it is there.
 */
public class StatusFragment extends Fragment implements View.OnClickListener, IOptimizeListener {
    public static final String TAG = StatusFragment.class.getSimpleName();
    /**
     * Milliseconds between refreshes: 2000 adds one point to the chart every two seconds.
     */
    public static final int REFRESH_DELAY = 2000;

    private TextView ram_percent_tv;
    private TextView ram_tv;
    private TextView rom_tv;
    private TextView boost_time_tv;
    private TextView boost_step_tv;
    private Button boost_bv;
    private ChartView chart_cv;

    /**
     * Bound to the looper of the thread that creates the fragment; the refresh and the step
     * updates assume that is the thread that owns the views.
     */
    private final Handler handler = new Handler();

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            refresh();
            // Reposting after each run keeps the cycle going until removeCallbacks is called in
            // onDestroyView.
            handler.postDelayed(this, REFRESH_DELAY);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.holo_status, container, false);
        ram_percent_tv = (TextView) view.findViewById(R.id.ram_percent_tv);
        ram_tv = (TextView) view.findViewById(R.id.ram_tv);
        rom_tv = (TextView) view.findViewById(R.id.rom_tv);
        boost_time_tv = (TextView) view.findViewById(R.id.boost_time_tv);
        boost_step_tv = (TextView) view.findViewById(R.id.boost_step_tv);
        chart_cv = (ChartView) view.findViewById(R.id.chart_cv);
        boost_bv = (Button) view.findViewById(R.id.boost_bv);
        boost_bv.setOnClickListener(this);

        OptimizeHelper.setOptimizeListener(this);
        // Posted rather than called directly, so the first refresh runs on the next pass of the
        // message loop, then every REFRESH_DELAY ms.
        handler.post(refresh);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both are undone here because the views are about to go away; a pending refresh would
        // otherwise write to the destroyed layout.
        handler.removeCallbacks(refresh);
        OptimizeHelper.removeOptimizeListener();
    }

    private Context getContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * Reads memory and storage afresh and adds the RAM use to the chart.
     */
    private void refresh() {
        Context context = getContext();
        int usedPercent = RamUtil.getUsedPercent(context);
        // ChartView.add is static, so the recorded points belong to the class rather than to this
        // chart view and survive when the view is recreated.
        ChartView.add(usedPercent);
        chart_cv.invalidate();
        ram_percent_tv.setText(usedPercent + "%");
        ram_tv.setText(getString(R.string.status_ram, FormatUtil.formatSize(context, RamUtil.getUsedRam(context)),
                FormatUtil.formatSize(context, RamUtil.getTotalRam())));
        rom_tv.setText(getString(R.string.status_rom, FormatUtil.formatSize(context, StatFsUtil.getFreeRom()),
                FormatUtil.formatSize(context, StatFsUtil.getTotalRom())));
        String boostTime = PreferenceHelper.get(context).getBoostTime();
        // An empty stored boost time shows as a dash.
        boost_time_tv.setText(getString(R.string.status_boost_time, boostTime.length() == 0 ? "-" : boostTime));
    }

    /**
     * Boosts unless the last boost is too recent; then only the repeat toast shows.
     */
    @Override
    public void onClick(View v) {
        if (OptimizeHelper.isTimeUp()) {
            new BoostTask().execute();
        } else {
            ToastUtil.showRepeat(getContext());
        }
    }

    // The steps are reported on the boosting thread, so they are shown through the handler.
    @Override
    public void onKillProcess(long count) {
        showStep(R.string.log_content1, count);
    }

    @Override
    public void onCacheClean(long size) {
        showStep(R.string.status_cache, size);
    }

    @Override
    public void onSystemGc(long mem) {
        showStep(R.string.status_gc, mem);
    }

    private void showStep(final int resId, final long size) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The post may run after the view is gone; isAdded guards both the getString and
                // the setText.
                if (isAdded()) {
                    boost_step_tv.setText(getString(resId, FormatUtil.formatSize(getContext(), size)));
                }
            }
        });
    }

    private class BoostTask extends ModernAsyncTask<Void, Void, OptimizeResult> {
        private final Context context = getContext();

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the work starts, so a second tap cannot start another
            // boost while this one is running.
            boost_bv.setEnabled(false);
        }

        @Override
        protected OptimizeResult doInBackground(Void... params) {
            OptimizeResult result = OptimizeHelper.optimize(context, OptimizeHelper.MODE_QUICKBOOST);
            // Set right after optimize returns, so isTimeUp holds back further boosts from this
            // moment on.
            OptimizeHelper.setLastTime(System.currentTimeMillis());
            return result;
        }

        @Override
        protected void onPostExecute(OptimizeResult result) {
            // These steps run even when the fragment has been detached, because they use the
            // application context captured when the task was created; only the view work waits for
            // isAdded.
            ToastUtil.showOptimize(context, result.processReleased, result.cacheReleased);
            ProcessFragment.isUpdateNeeded = true;
            Notifier.getInstance(context).checkStatusbar();
            // Stores result.time formatted by formatTimeAsHHmm, which refresh then shows as the
            // last boost time.
            PreferenceHelper.get(context).setBoostTime(FormatUtil.formatTimeAsHHmm(result.time));
            if (isAdded()) {
                boost_bv.setEnabled(true);
                refresh();
            }
        }
    }
}
