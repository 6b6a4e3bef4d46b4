/*
 * Builds the About screen by inflating its layout, showing the shared action bar with the about
 * title, then filling the icon, label and version rows. The static initActionbar helper is
 * package-visible, so SystemInfo reuses it for its own bar.
 */
package lanbetra.memorybooster.full;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.StringUtil;
import util.ui.activity.BaseTrackActivity;

/**
 * The app's icon, name and version under the holo action bar; back finishes.
 */
public class AboutActivity extends BaseTrackActivity {
    public static final String TAG = AboutActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // Must follow setContentView, because initActionbar looks up the bar's views in the layout
        // just set.
        initActionbar(this, R.string.about);

        ImageView about_icon_iv = (ImageView) findViewById(R.id.about_icon_iv);
        // The icon comes from the package manager rather than a drawable resource, so it is
        // whatever the manifest declares, or the platform default icon when there is none.
        about_icon_iv.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        TextView about_name_tv = (TextView) findViewById(R.id.about_name_tv);
        about_name_tv.setText(StringUtil.getAppName(this));
        TextView about_version_tv = (TextView) findViewById(R.id.about_version_tv);
        // Joins the versionName label, the version name and the version code in brackets; with a
        // label "Version", name 1.2 and code 12 it reads "Version 1.2 (12)".
        about_version_tv.setText(getString(R.string.versionName) + " " + StringUtil.getVersionName(this)
                + " (" + StringUtil.getVersionCode(this) + ")");
    }

    /**
     * Shows the action bar with its title and back area; the back area finishes the screen.
     */
    static void initActionbar(final BaseTrackActivity activity, int titleId) {
        LinearLayout holo_actionbar_ll = (LinearLayout) activity.findViewById(R.id.holo_actionbar_ll);
        holo_actionbar_ll.setVisibility(View.VISIBLE);
        LinearLayout holo_actionbar_back_ll = (LinearLayout) activity.findViewById(R.id.holo_actionbar_back_ll);
        holo_actionbar_back_ll.setVisibility(View.VISIBLE);
        holo_actionbar_back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        TextView holo_actionbar_title_tv = (TextView) activity.findViewById(R.id.holo_actionbar_title_tv);
        // setText with an int treats it as a string resource id, so titleId must be one.
        holo_actionbar_title_tv.setText(titleId);
    }
}
