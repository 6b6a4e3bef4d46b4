/*
 * Shows the boost log as a list. reload starts a LoadTask that reads the log-length setting and
 * the newest rows on a background thread, then, on the main thread, updates the total-released
 * header and hands the rows to LogAdapter. Reloads happen when the view is created, when the tab
 * becomes visible after the adapter exists, and in onResume when the settings screen has set its
 * static isLogChanged flag, which this fragment then clears.
 */
package lanbetra.memorybooster.full.log;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import lanbetra.android.os.ModernAsyncTask;
import lanbetra.memorybooster.full.R;
import lanbetra.memorybooster.full.log.dao.BoostlogDao;
import lanbetra.memorybooster.full.log.data.Boostlog;
import lanbetra.memorybooster.full.optimize.OptimizeHelper;
import lanbetra.memorybooster.full.setting.HoloSettingsActivity;
import lanbetra.memorybooster.full.setting.PreferenceHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import util.ui.FormatUtil;
import util.ui.ViewUtil;

/**
 * The boost-log tab: the newest runs first, as many as the log-length setting allows, below the
 * total memory released so far. It reloads whenever it is shown and after the log length changes.
 */
public class LogFragment extends Fragment {
    public static final String TAG = LogFragment.class.getSimpleName();

    /**
     * The runs shown for each log-length setting, in the order of its dialog.
     */
    public static final int[] LOG_LENGTHS = new int[] { 5, 15, 30, 50 };

    private TextView log_total_tv;
    private LogAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.holo_log, container, false);
        log_total_tv = (TextView) view.findViewById(R.id.log_total_tv);
        ListView listview_lv = (ListView) view.findViewById(R.id.listview_lv);
        ViewUtil.setEmptyText(getContext(), listview_lv, R.string.log_empty);
        adapter = new LogAdapter();
        listview_lv.setAdapter(adapter);
        reload();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (HoloSettingsActivity.isLogChanged) {
            // The flag is cleared before reloading, so one change in settings causes one reload
            // rather than one on every resume.
            HoloSettingsActivity.isLogChanged = false;
            reload();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter check skips hints that arrive before onCreateView, when there is no list to
        // fill yet; onCreateView then loads on its own.
        if (isVisibleToUser && adapter != null) {
            reload();
        }
    }

    private Context getContext() {
        // Requires the fragment to be attached, since getActivity returns null otherwise.
        return getActivity().getApplicationContext();
    }

    private void reload() {
        new LoadTask(getContext()).execute();
    }

    private class LoadTask extends ModernAsyncTask<Void, Void, List<Boostlog>> {
        private final Context context;

        LoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected List<Boostlog> doInBackground(Void... params) {
            // getLogLength is used as an index into LOG_LENGTHS, not as a count: index 2 loads the
            // 30 newest runs. A new setting option therefore needs a matching array entry, or the
            // lookup goes out of bounds. Both reads run here, off the main thread.
            int length = LOG_LENGTHS[PreferenceHelper.get(context).getLogLength()];
            return BoostlogDao.getNewest(context, length);
        }

        @Override
        protected void onPostExecute(List<Boostlog> logs) {
            // The fragment may have been detached while the query ran, and getString would then
            // throw, so the result is dropped.
            if (!isAdded()) {
                return;
            }
            log_total_tv.setText(getString(R.string.log_total,
                    FormatUtil.formatSize(context, PreferenceHelper.get(context).getLogTotalReleased())));
            adapter.setLogs(logs);
        }
    }

    private class LogAdapter extends BaseAdapter {
        private List<Boostlog> logs = new ArrayList<Boostlog>();

        void setLogs(List<Boostlog> logs) {
            // The list is replaced, not copied, so the adapter shows exactly what getNewest
            // returned; notifyDataSetChanged makes the ListView redraw its rows or its empty text.
            this.logs = logs;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return logs.size();
        }

        @Override
        public Boostlog getItem(int position) {
            return logs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable key, so positions serve as ids, and ids change on every reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; every text view is set again below, so no
            // stale values remain.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.holo_log_item, parent, false);
            }
            Boostlog log = getItem(position);
            Context context = getContext();
            TextView log_time_tv = (TextView) convertView.findViewById(R.id.log_time_tv);
            log_time_tv.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                    .format(new Date(log.getTime())));
            TextView log_mode_tv = (TextView) convertView.findViewById(R.id.log_mode_tv);
            log_mode_tv.setText(OptimizeHelper.mode2String(context, log.getMode()));
            String released = getString(R.string.log_content1, FormatUtil.formatSize(context, log.getKillReleased()));
            // The cache part is appended only when some cache was released; 0 bytes leaves just
            // the kill text.
            if (log.getCacheReleased() > 0) {
                released += getString(R.string.log_content2, FormatUtil.formatSize(context, log.getCacheReleased()));
            }
            TextView log_released_tv = (TextView) convertView.findViewById(R.id.log_released_tv);
            log_released_tv.setText(released);
            return convertView;
        }
    }
}
