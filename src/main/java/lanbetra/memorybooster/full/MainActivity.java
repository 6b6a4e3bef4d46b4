/*
 * Hosts the app's main screen: three swipeable tabs (memory status, process list, boost log) under
 * a custom action bar, plus a popup menu that leads to settings, info and outside links. onCreate
 * sets the layout, builds the tabs and the market checker, then starts OptimizeService if the
 * registered flag is already set. Each onResume sets that flag through checkAllow(true) and starts
 * the market check, with this activity passed as the checker's observer. After creation, a root
 * check runs on a separate thread, and a dialog may offer to uninstall a package found by name.
 */
package lanbetra.memorybooster.full;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import lanbetra.memorybooster.full.log.LogFragment;
import lanbetra.memorybooster.full.optimize.OptimizeService;
import lanbetra.memorybooster.full.process.ProcessFragment;
import lanbetra.memorybooster.full.setting.DefaultPreference;
import lanbetra.memorybooster.full.setting.HoloSettingsActivity;
import lanbetra.memorybooster.full.setting.PreferenceHelper;
import lanbetra.memorybooster.full.status.StatusFragment;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import util.DoubleClickExitUtil;
import util.PackageUtil;
import util.StringUtil;
import util.android.context.ContextUtil;
import util.market.CheckAllowObserver;
import util.market.GoogleMarketCheck;
import util.ui.activity.BaseTrackFragmentActivity;
import util.ui.fragment.FragmentTabsAdapter;
import util.ui.view.BaseHoloDialog;
import util.ui.view.ChartView;
import util.ui.view.RadioSelectGroup;

public class MainActivity extends BaseTrackFragmentActivity implements View.OnClickListener, CheckAllowObserver {

    /**
     * Returned by getTags and used as the log tag in the ignore-row click handler.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Package name that checkVersion looks up and passes to the uninstall call.
     */
    private static final String LANBETRA_MEMORYBOOSTER_FULL = "com.memorybooster.phonecooler";
    private static final String LANBETRA_MEMORYBOOSTER_LITE = "com.memorybooster.phonecooler";
    /**
     * Set in initView, which onCreate runs, so it is ready before onResume calls startMarketCheck.
     */
    private GoogleMarketCheck marketChecker;
    //=============================holo---start=========================================
    private LinearLayout indicator_1;
    private LinearLayout indicator_2;
    private LinearLayout indicator_3;
    private LinearLayout holo_actionbar_ll;
    private LinearLayout holo_actionbar_back_ll;
    private LinearLayout holo_actionbar_menu_ll;
    private TabHost mTabHost;
    private ViewPager mViewPager;
    /**
     * Binds mTabHost and mViewPager so that setCurrentTab moves both together.
     */
    private FragmentTabsAdapter mTabsAdapter;
    //=============================holo---end===========================================

    public void onCreate(Bundle savedInstanceState) {
        // initContentView must run before initView, because initView looks up views in the layout
        // it sets.
        super.onCreate(savedInstanceState);
        initContentView();
        initView();
        check();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        checkVersion();
        // Runs the root check off the UI thread, handing it the application context.
        new Thread() {
            @Override
            public void run() {
                PreferenceHelper.get(getContext()).checkRooted();
            }
        }.start();
    }

    /**
     * Only delegates to checkService.
     */
    private void check() {
        checkService();
    }

    /**
     * An unregistered user is sent to RegisterActivity, and this activity finishes so Back does
     * not return to it.
     */
    private void checkRegister() {
        boolean isRegistered = PreferenceHelper.get(this).isRegistered();
        if (!isRegistered) {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        }
    }

    /**
     * Starts OptimizeService only when the registered flag is set; calling startService again
     * while it runs does not create a second service.
     */
    private void checkService() {
        boolean isRegistered = PreferenceHelper.get(this).isRegistered();
        if (isRegistered)
            startService(new Intent(this, OptimizeService.class));
    }

    public void onResume() {
        super.onResume();
        // Sets the registered flag and starts the service on every resume, before the market check
        // begins.
        checkAllow(true);
        marketChecker.startMarketCheck(true);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Clears ChartView's static state and the inherited memory cache after the base teardown.
        ChartView.clear();
        clearMemoryCache();
    }

    /**
     * The application context is used for preferences, services, packages and inflation, so none
     * of these hold this activity.
     */
    private Context getContext() {
        return getApplicationContext();
    }

    private void initContentView() {
        setContentView(R.layout.holo_tab_main);
        initActionbar();
    }

    /**
     * Shows the action bar with its back and menu areas, and sends their clicks to onClick.
     */
    private void initActionbar() {
        holo_actionbar_ll = (LinearLayout) findViewById(R.id.holo_actionbar_ll);
        holo_actionbar_ll.setVisibility(View.VISIBLE);
        holo_actionbar_back_ll = (LinearLayout) findViewById(R.id.holo_actionbar_back_ll);
        holo_actionbar_back_ll.setVisibility(View.VISIBLE);
        holo_actionbar_back_ll.setOnClickListener(this);
        holo_actionbar_menu_ll = (LinearLayout) findViewById(R.id.holo_actionbar_menu_ll);
        holo_actionbar_menu_ll.setVisibility(View.VISIBLE);
        holo_actionbar_menu_ll.setOnClickListener(this);
    }

    private void initView() {
        indicator_1 = (LinearLayout) findViewById(R.id.tab_indicator_1);
        indicator_2 = (LinearLayout) findViewById(R.id.tab_indicator_2);
        indicator_3 = (LinearLayout) findViewById(R.id.tab_indicator_3);

        // The group receives indicator clicks (forwarded to onClick) and, as the page-change
        // listener below, follows swipes.
        RadioSelectGroup indi = new RadioSelectGroup();
        indi.setOnClickListener(this);
        indi.add(indicator_1);
        indi.add(indicator_2);
        indi.add(indicator_3);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps one page on each side of the current page alive.
        mViewPager.setOffscreenPageLimit(1);

        mTabsAdapter = new FragmentTabsAdapter(this, mTabHost, mViewPager);
        mTabsAdapter.setOnPageChangeListener(indi);

        // Tabs are added in the order status, process, log, which gives the indices 0, 1, 2 that
        // onClick uses.
        TabHost.TabSpec tabSpec1 = mTabHost.newTabSpec("status");
        tabSpec1.setIndicator(getString(R.string.memoryStatus));
        mTabsAdapter.addTab(tabSpec1, StatusFragment.class, null);

        TabHost.TabSpec tabSpec2 = mTabHost.newTabSpec("process");
        tabSpec2.setIndicator(getString(R.string.processTitle));
        mTabsAdapter.addTab(tabSpec2, ProcessFragment.class, null);


        TabHost.TabSpec tabSpec3 = mTabHost.newTabSpec("log");
        tabSpec3.setIndicator(getString(R.string.boostLog));
        mTabsAdapter.addTab(tabSpec3, LogFragment.class, null);

        // This activity serves as both the context and the observer.
        marketChecker = GoogleMarketCheck.getInstance(this, this);

    }

    /**
     * Back needs a second press within 2000 ms to exit, with a toast shown after the first press.
     * Menu opens the popup anchored on the menu area. Both return true to consume the key; any
     * other key returns false so the system handles it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                DoubleClickExitUtil.exit(
                        this, 2000, R.string.exit_toast);
                break;
            case KeyEvent.KEYCODE_MENU:
                new MenuQuickAction(holo_actionbar_menu_ll);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Building an instance shows a new popup at once; this class handles the item clicks.
     */
    private class MenuQuickAction implements QuickAction.OnActionItemClickListener {

        private QuickAction qa;

        public MenuQuickAction(View view) {
            this.qa = new QuickAction(getContext(), 1);
            this.qa.setOnActionItemClickListener(MenuQuickAction.this);
            setup(view);
        }


        /**
         * Items appear in the order they are added; onItemClick dispatches on each item's action
         * id, not on its position.
         */
        private void setup(View view) {
            ActionItem settingItem = new ActionItem(1, getString(R.string.settings), null);
            ActionItem infoItem = new ActionItem(2, getString(R.string.systemInfo), null);


            ActionItem serviceItem = new ActionItem(7, getString(R.string.p_service), null);
            // created but not shown in the menu
            ActionItem cleanSdCard = new ActionItem(8, getString(R.string.clean_sdcard), null);

            ActionItem moreItem = new ActionItem(3, getString(R.string.morApps), null);
            ActionItem rateItem = new ActionItem(5, getString(R.string.main_actionrate), null);
            ActionItem aboutItem = new ActionItem(4, getString(R.string.about), null);
            ActionItem feedbackItem = new ActionItem(6, getString(R.string.feedback), null);


            this.qa.addActionItem(settingItem);
            this.qa.addActionItem(infoItem);

            this.qa.addActionItem(serviceItem);

            this.qa.addActionItem(moreItem);
            this.qa.addActionItem(rateItem);
            this.qa.addActionItem(aboutItem);
            this.qa.addActionItem(feedbackItem);


            this.qa.show(view);
        }

        /**
         * Resolves strings through the enclosing activity's resources.
         */
        private String getString(int id) {
            return getResources().getString(id);
        }

        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            if (actionId == 0) {
                openMenuUpgrage();
            } else if (actionId == 1) {
                openMenuSetting();
            } else if (actionId == 2) {
                openMenuInfo();
            } else if (actionId == 3) {
                openMenuMore();
            } else if (actionId == 4) {
                showAbout();
            } else if (actionId == 5) {
                ContextUtil.openUrl(MainActivity.this, R.string.link_rate);
            } else if (actionId == 6) {
                sendFeedback();
            } else if (actionId == 7) {
                // Flags the process list for refresh, then opens the system's running-services
                // screen by its component name.
                ProcessFragment.isUpdateNeeded = true;
                PackageUtil.startActivity(getContext(), "com.android.settings", "com.android.settings.RunningServices");
            } else if (actionId == 8) {
                // If that package is installed, two of its activities are started one after the
                // other; if not, the download helper in HoloSettingsActivity runs.
                if (PackageUtil.isPackageInstalled(getContext(), "lanbetra.toolbox.full")) {
                    PackageUtil.startActivity(getContext(), "lanbetra.toolbox.full", "lanbetra.toolbox.full.clean.AClean");
                    PackageUtil.startActivity(getContext(), "lanbetra.toolbox.full", "lanbetra.toolbox.full.examine.AExamine2");
                } else {
                    HoloSettingsActivity.download(MainActivity.this);
                }
            }

        }

    }

    private void openMenuUpgrage() {
        ContextUtil.openUrl(this, R.string.url);
    }

    private void openMenuSetting() {
        // Launched for a result with request code 0.
        startActivityForResult(new Intent(this, HoloSettingsActivity.class), 0);
    }

    private void openMenuInfo() {
        startActivity(new Intent(this, SystemInfo.class));
    }

    private void openMenuMore() {
        ContextUtil.openUrl(this, R.string.link_more);
    }

    private void showAbout() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * Compares by identity with the stored views. The back area opens About instead of closing the
     * screen.
     */
    public void onClick(View v) {
        if(v == indicator_1){
            mTabsAdapter.setCurrentTab(0);
        }else if(v == indicator_2){
            mTabsAdapter.setCurrentTab(1);
        }else if(v == indicator_3){
            mTabsAdapter.setCurrentTab(2);
        }else if(v == holo_actionbar_menu_ll){
            new MenuQuickAction(holo_actionbar_menu_ll);
        }else if(v == holo_actionbar_back_ll){
            showAbout();
        }
    }

    public String getTags() {
        return TAG;
    }

    /**
     * Subject is the app name plus the feedback label. The body opens with blank lines, then one
     * line each for manufacturer, model, OS release, app name and package, and ends with the
     * version as name(code), e.g. "1.2(12)".
     */
    private void sendFeedback() {
        ContextUtil.sendEmail(getContext(), getString(R.string.support_email), StringUtil.getAppName(getContext()) + " " + getString(R.string.feedback), "\n\n\n-----------------------------\n"
                + getString(R.string.s_manufacturer) + ": " + android.os.Build.MANUFACTURER + "\n"
                + getString(R.string.s_model) + ": " + android.os.Build.MODEL + "\n"
                + getString(R.string.s_version_release) + ": " + android.os.Build.VERSION.RELEASE + "\n"
                + getString(R.string.applicationName) + " " + StringUtil.getAppName(getContext()) + "\n"
                + getString(R.string.package_name) + ": " + getPackageName() + "\n"
                + getString(R.string.versionName) + " " + StringUtil.getVersionName(getContext()) + "(" + StringUtil.getVersionCode(getContext()) + ")" + "\n"
                + "-----------------------------");
    }

    /**
     * Only true has an effect: it sets the registered flag and starts the service. False leaves
     * the flag unchanged.
     */
    public void checkAllow(boolean isAllowed) {
        if (isAllowed) {
            PreferenceHelper.get(this).setRegistered(true);
            checkService();
        }
    }

    private void checkVersion() {
        // The ignore flag defaults to false, so the check runs until the user ticks the ignore
        // row.
        boolean isIgnored = DefaultPreference.get(getContext()).getBoolean(getString(R.string.sp_key_version_dialog_ignore), false);
        if (!isIgnored) {
            boolean isInstalled = PackageUtil.isPackageInstalled(getContext(), LANBETRA_MEMORYBOOSTER_FULL);
            if (isInstalled) {
                final BaseHoloDialog dialog = new BaseHoloDialog(MainActivity.this);
                dialog.setTitleTextView(getString(R.string.uninstall_dialog_title));
                dialog.addMessage(getString(R.string.uninstall_dialog_content),false);
                dialog.setPositiveButton(getString(R.string.uninstall), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The uninstall request goes out before the dialog is dismissed.
                        PackageUtil.uninstallPackage2(getContext(),LANBETRA_MEMORYBOOSTER_FULL);
                        dialog.dismiss();
                    }
                });
                dialog.setNeutralButton(getString(R.string.cancel), new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                final View view = LayoutInflater.from(getContext()).inflate(R.layout.version_dialog_ignore,null);
                // Each tap flips the checkbox image's selected state and saves it at once, so the
                // choice is kept even if the dialog is then cancelled.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG,"version_dialog_ignore");
                        ImageView checkbox_iv = (ImageView) view.findViewById(R.id.checkbox_iv);
                        checkbox_iv.setSelected(!checkbox_iv.isSelected());
                        DefaultPreference.get(getContext()).setBoolean(getString(R.string.sp_key_version_dialog_ignore),checkbox_iv.isSelected());
                    }
                });
                dialog.addView(view);
            }
        }
    }

}
