/*
 * Builds the system-information screen in onCreate by appending title rows and label/value rows,
 * in call order, to one vertical LinearLayout. Most values are read synchronously from the util
 * helpers. CPU usage is the exception: its row is added with a placeholder, and CpuUsageTask fills
 * it in once its background read finishes. addInfo returns the value view so that the task has a
 * view to update later.
 */
package lanbetra.memorybooster.full;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanbetra.android.os.ModernAsyncTask;

import util.SensorUtil;
import util.TelephonyUtil;
import util.os.hardware.CpuUtil;
import util.os.hardware.RamUtil;
import util.os.hardware.StatFsUtil;
import util.ui.FormatUtil;
import util.ui.activity.BaseTrackActivity;

/**
 * The phone's facts in sections, laid out as the settings screen is. CPU usage takes a 360 ms
 * sample, so its row is filled in from a background task.
 */
public class SystemInfo extends BaseTrackActivity {
    public static final String TAG = SystemInfo.class.getSimpleName();

    /**
     * Every title and row is appended here. It is assigned in onCreate before any add call, and
     * the add helpers would fail on null without it.
     */
    private LinearLayout sysinfo_ll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.holo_settings);
        AboutActivity.initActionbar(this, R.string.systemInfo);
        sysinfo_ll = (LinearLayout) findViewById(R.id.sysinfo_ll);

        addTitle(R.string.sysinfo_device);
        addInfo(R.string.s_manufacturer, Build.MANUFACTURER);
        addInfo(R.string.s_model, Build.MODEL);
        addInfo(R.string.s_version_release, Build.VERSION.RELEASE);

        addTitle(R.string.sysinfo_cpu);
        addInfo(R.string.sysinfo_cores, String.valueOf(TelephonyUtil.getNumCores()));
        // getCpuFreq returns -1 when the frequency cannot be read; null is passed in that case, so
        // addInfo shows the unknown text instead of a formatted frequency.
        addInfo(R.string.sysinfo_frequency, CpuUtil.getCpuFreq() == -1 ? null : CpuUtil.getCpuFreqString());
        // The row is added now with an ellipsis so it keeps its place among the CPU rows; the task
        // later overwrites that same TextView.
        new CpuUsageTask(addInfo(R.string.sysinfo_usage, "…")).execute();

        addTitle(R.string.sysinfo_memory);
        addInfo(R.string.sysinfo_total, FormatUtil.formatSize(this, RamUtil.getTotalRam()));
        addInfo(R.string.sysinfo_free, FormatUtil.formatSize(this, RamUtil.getFreeRam(this)));

        addTitle(R.string.sysinfo_storage);
        addInfo(R.string.sysinfo_total, FormatUtil.formatSize(this, StatFsUtil.getTotalRom()));
        addInfo(R.string.sysinfo_free, FormatUtil.formatSize(this, StatFsUtil.getFreeRom()));

        addTitle(R.string.sysinfo_phone);
        addInfo(R.string.sysinfo_operator, TelephonyUtil.getOperatorName(this));
        addInfo(R.string.sysinfo_number, TelephonyUtil.getPhoneNumber(this));
        addInfo(R.string.sysinfo_phone_type, TelephonyUtil.getPhoneTypeString(this));

        addTitle(R.string.sysinfo_display);
        addInfo(R.string.sysinfo_resolution, TelephonyUtil.getResolution(this));
        addInfo(R.string.sysinfo_density, String.valueOf(TelephonyUtil.getDensityDpi(this)));

        addTitle(R.string.sysinfo_sensors);
        addSensor(R.string.sysinfo_accelerometer, SensorUtil.hasAccelerometer(this));
        addSensor(R.string.sysinfo_light, SensorUtil.hasLight(this));
        addSensor(R.string.sysinfo_orientation, SensorUtil.hasOrientation(this));
        addSensor(R.string.sysinfo_proximity, SensorUtil.hasProximity(this));
        addSensor(R.string.sysinfo_temperature, SensorUtil.hasTemperature(this));
        addSensor(R.string.sysinfo_gyroscope, SensorUtil.hasGyroscope(this));
        addSensor(R.string.sysinfo_magnetic_field, SensorUtil.hasMagneticField(this));
        addSensor(R.string.sysinfo_pressure, SensorUtil.hasPressure(this));
    }

    private void addTitle(int titleId) {
        // Inflating with the parent but attachToRoot false gives the row the LinearLayout's layout
        // params without adding it; the addView below adds it exactly once.
        View title = LayoutInflater.from(this).inflate(R.layout.holo_sysinfo_title, sysinfo_ll, false);
        ((TextView) title.findViewById(R.id.holo_title_tv)).setText(titleId);
        sysinfo_ll.addView(title);
    }

    /**
     * Adds a label/value row and gives back its value view. A value that could not be read
     * (null or empty) shows as unknown.
     */
    private TextView addInfo(int labelId, String value) {
        View row = LayoutInflater.from(this).inflate(R.layout.holo_sysinfo_item, sysinfo_ll, false);
        ((TextView) row.findViewById(R.id.sysinfo_label_tv)).setText(labelId);
        TextView sysinfo_value_tv = (TextView) row.findViewById(R.id.sysinfo_value_tv);
        // A null operator name and an empty one both end up as the unknown string, so no row is
        // ever left blank.
        sysinfo_value_tv.setText(value == null || value.length() == 0 ? getString(R.string.unknown) : value);
        sysinfo_ll.addView(row);
        return sysinfo_value_tv;
    }

    private void addSensor(int labelId, boolean has) {
        // Sensor rows always carry yes or no, so they never show unknown.
        addInfo(labelId, getString(has ? R.string.yes : R.string.no));
    }

    private class CpuUsageTask extends ModernAsyncTask<Void, Void, Float> {
        private final TextView value_tv;

        CpuUsageTask(TextView value_tv) {
            this.value_tv = value_tv;
        }

        @Override
        protected Float doInBackground(Void... params) {
            // Runs off the main thread, so however long getCpuUsage takes, neither onCreate nor
            // the UI waits on it.
            return CpuUtil.getCpuUsage();
        }

        @Override
        protected void onPostExecute(Float usage) {
            // A negative result shows as unknown; otherwise the fraction is scaled to a percent,
            // so 0.257 becomes formatPercent(25.7) followed by "%".
            value_tv.setText(usage < 0 ? getString(R.string.unknown) : FormatUtil.formatPercent(usage * 100) + "%");
        }
    }
}
