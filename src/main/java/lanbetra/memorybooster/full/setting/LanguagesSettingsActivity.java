/*
 * Settings screen for choosing the app language. It pairs the languages_entries labels with
 * languages_values by index and checks the row whose value equals the saved one. On a tap it saves
 * that value through PreferenceHelper, moves the check mark, and after 500 ms starts the app's
 * launch activity and kills the current process, so the app comes up again in a new process. The
 * action bar shows the title and a back button that finishes the activity; its menu area is
 * hidden.
 */
package lanbetra.memorybooster.full.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import lanbetra.memorybooster.full.R;

import java.util.ArrayList;
import java.util.List;

import util.ui.fragment.BaseFragmentActivity;

public class LanguagesSettingsActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = LanguagesSettingsActivity.class.getSimpleName();

    private LinearLayout holo_actionbar_ll;
    private LinearLayout holo_actionbar_back_ll;
    private LinearLayout holo_actionbar_menu_ll;
    public static final int FILL = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
    private ListView listview;
    private LanguagesAdapter adapter;

    public static boolean isLogChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 关闭状态栏
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        setContentView(R.layout.holo_settings_languages);

        initActionbar();

        /*所有的语言*/
        String value = PreferenceHelper.get(this).getLanguagesValue();
        Log.i(TAG, "SPK:: value="+value);
        String [] languages_entries = getResources().getStringArray(R.array.languages_entries);
        String [] languages_values = getResources().getStringArray(R.array.languages_values);
        List<LanguagesItem> items = new ArrayList<LanguagesItem>();

        /*检查是那种语言被选中*/
        for (int i=0;i<languages_entries.length;i++){
            LanguagesItem item = new LanguagesItem();
            item.entry = languages_entries[i];
            item.value = languages_values[i];
            Log.i(TAG, "SPK:: value="+ value +", ");

            if(value.equals(item.value)){
                item.isCheched = true;
            }
            items.add(item);
        }

        adapter = new LanguagesAdapter(items);
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        listview.setAdapter(adapter);
    }


    private void initActionbar() {
        TextView holo_actionbar_title_tv = (TextView) findViewById(R.id.holo_actionbar_title_tv);
        holo_actionbar_title_tv.setText(getString(R.string.languages));

        holo_actionbar_ll = (LinearLayout) findViewById(R.id.holo_actionbar_ll);
        holo_actionbar_ll.setVisibility(View.VISIBLE);

        holo_actionbar_back_ll = (LinearLayout) findViewById(R.id.holo_actionbar_back_ll);
        holo_actionbar_back_ll.setVisibility(View.VISIBLE);
        holo_actionbar_back_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LanguagesSettingsActivity.this.finish();
            }
        });

        holo_actionbar_menu_ll = (LinearLayout) findViewById(R.id.holo_actionbar_menu_ll);
        // The menu area is hidden, and its handler onClick does nothing.
        holo_actionbar_menu_ll.setVisibility(View.GONE);
        holo_actionbar_menu_ll.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saves first, then updates the in-memory check marks so the list redraws with the new
        // selection.
        PreferenceHelper.get(this).setLanguagesValue(adapter.getItem(position).value);
        adapter.setChecked(position);
        adapter.notifyDataSetChanged();
        // This Handler posts to the current thread's looper and runs the restart 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = getPackageManager()
                        .getLaunchIntentForPackage( getPackageName() );
                // FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing instance of
                // the launch activity in the task.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // Ending this process means statics such as the PreferenceHelper singleton are
                // rebuilt when the launched activity starts in a fresh process.
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        },500);

    }


    class LanguagesAdapter extends BaseAdapter {
        List<LanguagesItem> list;

        public LanguagesAdapter(List<LanguagesItem> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public LanguagesItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView goes unused; the whitelist row
            // layout is borrowed with its icon hidden.
            View views = LayoutInflater.from(getApplicationContext()).inflate(R.layout.whitelist_item, null);
            TextView appname = (TextView) views.findViewById(R.id.appname);
            appname.setText(getItem(position).entry);
            ImageView checkbox = (ImageView) views.findViewById(R.id.checkbox);
            // The check mark is shown through the ImageView's selected state.
            checkbox.setSelected(getItem(position).isCheched);
            ImageView appicon = (ImageView) views.findViewById(R.id.appicon);
            appicon.setVisibility(View.GONE);
            return views;
        }

        /**
         * Leaves exactly one item checked; location must be a valid index, or list.get throws.
         */
        public void setChecked(int location) {
            for(LanguagesItem s : list){
                s.isCheched=false;
            }
            list.get(location).isCheched=true;
            return;
        }
    }

    /**
     * One row: its label, the value it stores, and whether it is the current choice.
     */
    class LanguagesItem{
        boolean isCheched;
        String entry;
        String value;
    }
}
