/*
 * Builds a settings screen at runtime: onCreate fills the sysinfo_ll container with section
 * titles, dividers and rows, and ties each row to a string key. Tapping a row passes its key and
 * checkbox image to onPreferenceClick. That method first flips and stores the row's boolean
 * through syncDefaultPreference, then applies the effect for that key, such as updating the
 * notifier, opening another activity or showing a choice dialog. The choice dialogs share
 * HoloBaseDialog, whose rows come from Options, and a tap on a row stores its index at once. Three
 * automatic-mode rows are kept in fields so the auto toggle can enable or disable them, and the
 * same toggle redraws two home-screen widgets and starts or stops OptimizeService.
 */
package lanbetra.memorybooster.full.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import lanbetra.memorybooster.full.R;
import lanbetra.memorybooster.full.notify.Notifier;
import lanbetra.memorybooster.full.optimize.OptimizeService;
import lanbetra.memorybooster.full.whitelist.WhitelistActivity;
import lanbetra.memorybooster.full.widget.ComboWidget;
import lanbetra.memorybooster.full.widget.SwitchWidget;

import java.util.ArrayList;
import java.util.List;

import util.AndroidUtil;
import util.ui.activity.BaseTrackActivity;
import util.ui.view.RadioSelectGroup;

/**
 * Also serves as the click listener for the action bar's back and menu areas; each row uses its
 * own anonymous listener instead.
 */
public class HoloSettingsActivity extends BaseTrackActivity implements
		OnClickListener {

	public final static String TAG = "SystemInfo";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// close system popup window
		sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

		// holo actionbar
		initContentView();

		// add preferences
		LinearLayout sysinfo_ll = (LinearLayout) findViewById(R.id.sysinfo_ll);
		// Rows appear in the order these calls run, so each divider call placed between two
		// addCheckboxItem calls draws a line between those rows, and a blue divider follows each
		// section title.
		addTitle(sysinfo_ll, R.string.sttings11);
		addBlueDivider(sysinfo_ll);
		// The fifth argument decides whether the row shows its checkbox image, and the sixth
		// whether its title starts grey; the key must equal the string tested in onPreferenceClick
		// or taps on the row do nothing beyond the earlier steps.
		addCheckboxItem("showNotification", sysinfo_ll, R.string.sttings12, R.string.sttings13, true, false);
		addGreyDivider(sysinfo_ll);
		addCheckboxItem("notifier_refresh", sysinfo_ll, R.string.setting_notifier_refresh, R.string.setting_notifier_refresh_summary, false, false);
		addGreyDivider(sysinfo_ll);
		addCheckboxItem("runInBoost", sysinfo_ll, R.string.sttings14, R.string.sttings15, true, false);
		addGreyDivider(sysinfo_ll);
		addCheckboxItem("logLength", sysinfo_ll, R.string.sttings16, R.string.sttings17,false, false);
		addGreyDivider(sysinfo_ll);
		addCheckboxItem("tipTypes", sysinfo_ll, R.string.settings_tip_1,
				R.string.settings_tip_2, false, false);
		addGreyDivider(sysinfo_ll);
		addCheckboxItem("sendMessage", sysinfo_ll, R.string.sttings18, R.string.sttings19, true, false);
		addGreyDivider(sysinfo_ll);
		// This key comes from a string resource rather than a literal, and onPreferenceClick
		// compares against the same resource, so both sides change together.
		addCheckboxItem(getString(R.string.sp_key_languages), sysinfo_ll, R.string.languages, R.string.languages_summary,false, false);
		
		addTitle(sysinfo_ll, R.string.sttings20);
		addBlueDivider(sysinfo_ll);
		addCheckboxItem("whiteList", sysinfo_ll, R.string.sttings21, R.string.sttings22,false, false);
		addGreyDivider(sysinfo_ll);
		addCheckboxItem("securityLevel", sysinfo_ll, R.string.sttings23, R.string.sttings24, false, false);

		addTitle(sysinfo_ll, R.string.settings_boostcustomize);
		addBlueDivider(sysinfo_ll);
		addCheckboxItem("boost_gc", sysinfo_ll, R.string.settings_boostgc, R.string.settings_boostgc2, true, false);
		addGreyDivider(sysinfo_ll);
		addCheckboxItem("boost_cache", sysinfo_ll, R.string.settings_boostcache, R.string.settings_boostcache2, true, false);

		
		// The two branches differ only in the last argument of the three automatic-mode rows,
		// which makes their titles start grey under this package name. Either way, setEnable below
		// recolours those titles right away, white or darker_gray according to isAutoMode.
		if(getPackageName().equals("com.memorybooster.phonecooler")){
			addTitle(sysinfo_ll, R.string.sttings25);
			addBlueDivider(sysinfo_ll);
			addCheckboxItem("autotoggle", sysinfo_ll, R.string.settings_autotoggle, R.string.settings_autotoggles, true, false);
			addGreyDivider(sysinfo_ll);
			// The returned items are kept in fields because the autotoggle branch of
			// onPreferenceClick later enables or disables them; both branches assign all three, so
			// the fields are set once onCreate finishes.
			background = addCheckboxItem("background", sysinfo_ll, R.string.sttings26, R.string.sttings27,false, true);
			addGreyDivider(sysinfo_ll);
			runBelow = addCheckboxItem("runBelow", sysinfo_ll, R.string.sttings28, R.string.sttings29,false, true);
			addGreyDivider(sysinfo_ll);
			screenoff = addCheckboxItem("screenoff", sysinfo_ll, R.string.screen_off, R.string.screen_offs,true, true);
		}else{
			addTitle(sysinfo_ll, R.string.sttings25);
			addBlueDivider(sysinfo_ll);
			addCheckboxItem("autotoggle", sysinfo_ll, R.string.settings_autotoggle, R.string.settings_autotoggles, true, false);
			addGreyDivider(sysinfo_ll);
			background = addCheckboxItem("background", sysinfo_ll, R.string.sttings26, R.string.sttings27,false, false);
			addGreyDivider(sysinfo_ll);
			runBelow = addCheckboxItem("runBelow", sysinfo_ll, R.string.sttings28, R.string.sttings29,false, false);
			addGreyDivider(sysinfo_ll);
			screenoff = addCheckboxItem("screenoff", sysinfo_ll, R.string.screen_off, R.string.screen_offs,true, false);
		}
		// A row starts enabled only when auto mode is on; a disabled row loses its click listener
		// and shows a darker_gray title.
		background.setEnable(PreferenceHelper.get(this).isAutoMode());
		runBelow.setEnable(PreferenceHelper.get(this).isAutoMode());
		screenoff.setEnable(PreferenceHelper.get(this).isAutoMode());
	}

	private PreferenceItem background;
	private PreferenceItem runBelow;
	private PreferenceItem screenoff;

	private static final int FILL = LayoutParams.FILL_PARENT;
	private static final int WRAP = LayoutParams.WRAP_CONTENT;

	private LinearLayout holo_actionbar_ll;
	private LinearLayout holo_actionbar_back_ll;
	private LinearLayout holo_actionbar_menu_ll;

	/**
	 * Must run before any findViewById in onCreate, since every lookup there reads the
	 * holo_settings layout set here.
	 */
	private void initContentView() {
		setContentView(R.layout.holo_settings);

		// holo actionbar
		initActionbar();
		
	}

	private void initActionbar() {
		holo_actionbar_ll = (LinearLayout) findViewById(R.id.holo_actionbar_ll);
		holo_actionbar_ll.setVisibility(View.VISIBLE);

		// holo actionbar back
		holo_actionbar_back_ll = (LinearLayout) findViewById(R.id.holo_actionbar_back_ll);
		holo_actionbar_back_ll.setVisibility(View.VISIBLE);
		// Clicks on the back area reach onClick, which finishes the activity.
		holo_actionbar_back_ll.setOnClickListener(this);
		
		// holo actionbar menu
		holo_actionbar_menu_ll = (LinearLayout) findViewById(R.id.holo_actionbar_menu_ll);
		// The menu area is hidden yet keeps this activity as its listener; onClick ignores it
		// because it handles only the back area.
		holo_actionbar_menu_ll.setVisibility(View.GONE);
		holo_actionbar_menu_ll.setOnClickListener(this);

		// holo actionbar title
		TextView holo_actionbar_title_tv = (TextView) findViewById(R.id.holo_actionbar_title_tv);
		holo_actionbar_title_tv.setText(getString(R.string.settings));
		
	}

	private void addTitle(ViewGroup layout, int titleId) {
		addTitle(layout, getString(titleId));
	}

	private void addTitle(ViewGroup layout, String title) {
		LinearLayout linear = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Margins in LayoutParams are raw pixels, not density-scaled.
		params.topMargin = 10;
		linear.setLayoutParams(params);
		linear.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setTextColor(getResources().getColor(R.color.holo_blue_light));
		// The one-argument setTextSize takes scaled pixels, so titles follow the user's font size
		// setting.
		text.setTextSize(18);
		text.setText(title);
		linear.addView(text);
		layout.addView(linear);
	}

	/**
	 * Holds the views of one row built by addItem, so that setEnable can later change the row's
	 * click handling and title colour; key and image are the values a click passes to
	 * onPreferenceClick.
	 */
	class PreferenceItem {
		String key;
		LinearLayout layout;
		TextView title;
		ImageView image;
		
		/**
		 * Enabling installs a listener equivalent to the one addItem set, so switching a row off
		 * and on again restores its clicks; disabling clears the listener, which leaves the row
		 * visible but without effect.
		 */
		void setEnable(boolean enable){
			if(enable){
				layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onPreferenceClick(key,image);
					}
				});
				
				title.setTextColor(getResources().getColor(android.R.color.white));
			}else{
				layout.setOnClickListener(null);
				
				title.setTextColor(getResources().getColor(android.R.color.darker_gray));

			}
		}
	}

	private PreferenceItem addCheckboxItem(String key,LinearLayout layout, int keyId, int valueId,boolean isCheckable, boolean isGrey) {
		// Resolves both string resources before delegating; addItem does all of the row building.
		return addItem(key,layout, getString(keyId), getString(valueId), isCheckable, isGrey);
	}

	private PreferenceItem addItem(final String key,LinearLayout layout, String title, String content, boolean isCheckable, boolean isGrey) {
        // A null title or content falls back to the unknown string, which also keeps
        // content.trim() below from receiving null.
        String unknown = getString(R.string.unknown);
		if (title == null)
			title = unknown;
		if (content == null)
			content = unknown;

		PreferenceItem preference = new PreferenceItem();
		preference.key = key;

		// create the H layout;
		LinearLayout horizontal = new LinearLayout(this);
		preference.layout = horizontal;

		horizontal.setPadding(0, 5, 5, 0);
		horizontal.setBackgroundResource(R.drawable.holo_selector_bg);
		horizontal.setFocusable(true);
		horizontal.setClickable(true);
		horizontal.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(FILL, WRAP);
		params1.topMargin = 5;
		params1.bottomMargin = 5;
		horizontal.setLayoutParams(params1);
		horizontal.setOrientation(LinearLayout.HORIZONTAL);
		// Each row's five views get the ids key.hashCode() plus 0 to 4, so a key whose hash is 100
		// yields the ids 100 through 104; the same key always gives the same ids.
		horizontal.setId(0 + key.hashCode());
		

		// create the V layout add to horizontal;
		LinearLayout vertical = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FILL, WRAP);
        // Weight 1 lets the text column take the width left after the checkbox, which pushes the
        // image to the right edge.
        params.weight=1;
		vertical.setLayoutParams(params);
		vertical.setOrientation(LinearLayout.VERTICAL);
		horizontal.addView(vertical);
		
		vertical.setId(1 + key.hashCode());

		// title add to vertical
		TextView text = new TextView(this);
		preference.title = text;
		
		// For the three rows passed to setEnable this colour is replaced straight away; for every
		// other row it stays.
		if(isGrey==true){
			text.setTextColor(Color.GRAY);
		}else{
			text.setTextColor(Color.WHITE);
		}
		text.setTextSize(16);
		text.setText(title);
		vertical.addView(text);
		text.setId(2 + key.hashCode());
		
		

		// content add to vertical
		text = new TextView(this);
		text.setTextColor(Color.GRAY);
		text.setTextSize(16);
		// Only the summary is trimmed, so whitespace at either end of that resource does not pad
		// the second line.
		text.setText(content.trim());
		vertical.addView(text);
		text.setId(3 + key.hashCode());
		
		
		
		ImageView image = new ImageView(this);
		preference.image = image;
		image.setLayoutParams(new LinearLayout.LayoutParams(WRAP, WRAP));
		image.setBackgroundResource(R.drawable.holo_selector_checkbox);
		// The checkbox starts in the state returned by PreferenceHelper.getDefault for this key;
		// syncDefaultPreference later flips it and writes the result to DefaultPreference.
		image.setSelected(PreferenceHelper.get(this).getDefault(key));

		horizontal.addView(image);
		// A row that is not checkable still carries the image, only hidden, because
		// onPreferenceClick always receives it and flips its state.
		if (!isCheckable) {
			// checkbox gone
			image.setVisibility(View.GONE);
		}
		image.setId(4 + key.hashCode());

		// The key and image are captured here so that a click reaches onPreferenceClick with this
		// row's values; setEnable may later replace or clear this listener.
		horizontal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPreferenceClick(key, image);
			}
		});

		layout.addView(horizontal);
		return preference;
	}

	private void addBlueDivider(ViewGroup layout) {
		LinearLayout separator = new LinearLayout(this);
		separator.setPadding(0, 3, 0, 3);
		// The height is 1.5 times the density from AndroidUtil, truncated to an int: a density of
		// 2.0 gives 3 pixels, while 1.5 gives 2.25 and therefore 2.
		separator.setLayoutParams(new LayoutParams(FILL, (int) (1.5 * AndroidUtil
				.getDensity(this))));
		separator.setBackgroundResource(R.color.holo_blue_light);
		layout.addView(separator);
	}

	private void addGreyDivider(ViewGroup layout) {
		LinearLayout separator = new LinearLayout(this);
		// One raw pixel high at every density, so it is usually thinner than the blue section
		// divider.
		LayoutParams lp = new LayoutParams(FILL, 1);
		separator.setLayoutParams(lp);
		separator.setBackgroundResource(R.color.holo_grey_dark);
		layout.addView(separator);
	}
	


	@Override
	public void onClick(View v) {
		
		// Compares the view by identity with the stored back area; any other view, such as the
		// hidden menu area, does nothing.
		if (v == holo_actionbar_back_ll) {
			finish();
		} 
	}
	
	/**
	 * With result true the image's selected state flips and the new state is written to
	 * DefaultPreference under the key, keeping the image and the stored value in step; with false
	 * nothing happens. Every caller here passes true.
	 */
	private void syncDefaultPreference(boolean result, String key,
			ImageView image) {
		if (result) {
			image.setSelected(!image.isSelected());
			DefaultPreference.get(this).setBoolean(key, image.isSelected());
		}
	}

    /**
     * Dispatches on the row key. Each branch begins with syncDefaultPreference, so every tap flips
     * that key's stored boolean, even on rows whose checkbox is hidden. A key that matches no
     * branch is ignored.
     */
    private void onPreferenceClick(final String key, final ImageView image) {
    	
    	if ("showNotification".equals(key)) {
			syncDefaultPreference(true, key, image);
			// Reads isSelected() after the flip, so the notify mode receives the new value before
			// checkStatusbar runs.
			PreferenceHelper.get(this).setNotifyMode(image.isSelected());
			Notifier.getInstance(this).checkStatusbar();
		} else if ("runInBoost".equals(key)) {
			syncDefaultPreference(true, key, image);
		} else if ("logLength".equals(key)) {
			syncDefaultPreference(true, key, image);
			// HOLO
			HoloLoglengthDialog dialog = new HoloLoglengthDialog(this);
			// Options are indexed by the order they are added, so the stored log length is an
			// index: 0 for "5" through 3 for "50".
			dialog.add("5").add("15").add("30").add("50");
		} else if ("tipTypes".equals(key)) {
			syncDefaultPreference(true, key, image);
			// HOLO
			HoloTiptypesDialog dialog = new HoloTiptypesDialog(this);
			// The tip type is stored as 0 for the first string added and 1 for the second.
			dialog
					.add(getString(R.string.setting_tiptype1))
					.add(getString(R.string.setting_tiptype2));
        }else if("notifier_refresh".equals(key)) {
			syncDefaultPreference(true, key, image);
			// The dialog shows itself from its constructor, so the new object does not need to be
			// kept.
			new HoloNotifierRefreshDialog(this);
        } else if ("sendMessage".equals(key)) {

			syncDefaultPreference(true, key, image);
			PreferenceHelper.get(this).setSendMessage(image.isSelected());

		} else if ("isShowIcon".equals(key)) {
			syncDefaultPreference(true, key, image);
			PreferenceHelper.get(this).setShowIcon(image.isSelected());
		} else if ("whiteList".equals(key)) {
			// white list
			syncDefaultPreference(true, key, image);
			startActivity(new Intent(this, WhitelistActivity.class));
		} else if ("securityLevel".equals(key)) {
			// security level
			syncDefaultPreference(true, key, image);
			// Dialog
			HoloBoostlevelDialog dialog = new HoloBoostlevelDialog(this);
			// The stored security level is the index of the chosen string, from 0 to 2.
			dialog.add(getString(R.string.setting_boostlevel1))
					.add(getString(R.string.setting_boostlevel2))
					.add(getString(R.string.setting_boostlevel3));
		} else if ("boost_gc".equals(key)) {
			syncDefaultPreference(true, key, image);
		} else if ("boost_cache".equals(key)) {
			syncDefaultPreference(true, key, image);
		}else if ("autotoggle".equals(key)) {
				syncDefaultPreference(true, key, image);
				
				// The three dependent rows follow isAutoMode as read after the toggle has been
				// stored, so their enabled state changes within the same tap.
				if(PreferenceHelper.get(this).isAutoMode()){
					screenoff.setEnable(true);
					runBelow.setEnable(true);
					background.setEnable(true);
				}else{
					screenoff.setEnable(false);
					runBelow.setEnable(false);
					background.setEnable(false);
				}
				
				// update  widget
				RemoteViews views;
				// Each RemoteViews sets only the toggle image, and updateAppWidget with a
				// ComponentName applies it to every instance of that widget provider.
				views = new RemoteViews(this.getPackageName(),
						R.layout.widget_switch);
				if (PreferenceHelper.get(this).isAutoMode()) {
					views.setImageViewResource(R.id.widget_switch,
							R.drawable.widget_toggleon);
					// OptimizeService is started or stopped to match the same auto-mode value that
					// the widget image shows.
					startService(new Intent(this,
							OptimizeService.class));
				} else {
					views.setImageViewResource(R.id.widget_switch,
							R.drawable.widget_toggleoff);
					stopService(new Intent(this,
							OptimizeService.class));
				}
				AppWidgetManager.getInstance(this)
						.updateAppWidget(
								new ComponentName(this,
										SwitchWidget.class),
								views);

				// The combo widget uses its own layout and toggle id, and its block again starts
				// or stops the service by the same test.
				views = new RemoteViews(this.getPackageName(),
						R.layout.widget_combo);
				if (PreferenceHelper.get(this).isAutoMode()) {
					views.setImageViewResource(R.id.widget_toggle,
							R.drawable.widget_combo_toggleon);
					startService(new Intent(this,
							OptimizeService.class));
				} else {
					views.setImageViewResource(R.id.widget_toggle,
							R.drawable.widget_combo_toggleoff);
					stopService(new Intent(this,
							OptimizeService.class));
				}
				AppWidgetManager.getInstance(this).updateAppWidget(
						new ComponentName(this, ComboWidget.class),
						views);
		
		}else if ("background".equals(key)) {
					syncDefaultPreference(true, key, image);
					
					// The interval is stored as the index 0 to 5 of the chosen string.
					HoloBoostIntervalDialog dialog = new HoloBoostIntervalDialog(this);
					dialog.add(getString(R.string.setting_boostinterval1))
							.add(getString(R.string.setting_boostinterval2))
							.add(getString(R.string.setting_boostinterval3))
							.add(getString(R.string.setting_boostinterval4))
							.add(getString(R.string.setting_boostinterval5))
							.add(getString(R.string.setting_boostinterval6));
		}else if ("runBelow".equals(key)) {
					syncDefaultPreference(true, key, image);
					
					HoloBoostThresholdDialog dialog = new HoloBoostThresholdDialog(this);
					// Stored values run from 0 for "Off" to 5 for "35%". They are list indices,
					// not percentages.
					dialog.add("Off").add("5%").add("10%").add("15%").add("25%").add("35%");
		}else if ("screenoff".equals(key)) {
				syncDefaultPreference(true, key, image);
				
				// Passes the state that syncDefaultPreference has just flipped on to
				// PreferenceHelper.
				PreferenceHelper.get(this).setScreenOffOptimize(image.isSelected());
				
				
		}else if (getString(R.string.sp_key_languages).equals(key)) {
			syncDefaultPreference(true, key, image);
			startActivity(new Intent(getApplicationContext(),LanguagesSettingsActivity.class));
		}

	}

	public String getTags() {
		return TAG;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Set to true whenever a log length is chosen. Nothing in this class reads or resets it, and
	 * because it is static it outlives any single instance of the screen.
	 */
	public static boolean isLogChanged = false;

	/**
	 * Shows the download dialog on the given activity; the object is not kept because it shows
	 * itself.
	 */
	public static void download(Activity activity) {
		new HoloDownloadDialog(activity);
	}

    /**
     * Maps the option index straight onto the security level through PreferenceHelper; its
     * onOptionClick override only delegates to the base class.
     */
    private class HoloBoostlevelDialog extends HoloBaseDialog {

        public HoloBoostlevelDialog(Activity activity) {
            super(activity);
        }

        @Override
        public int getPrefrence() {
            return PreferenceHelper.get(mActivity).getSecurityLevel();
        }

        @Override
        public void setPrefrence(int which) {
            PreferenceHelper.get(mActivity).setSecurityLevel(which);
        }

        @Override
        public void onOptionClick(int which) {
            super.onOptionClick(which);
        }
    }

    /**
     * Besides storing the index, it raises isLogChanged on every pick, including a tap on the
     * option that was already selected.
     */
    private class HoloLoglengthDialog extends HoloBaseDialog {

        public HoloLoglengthDialog(Activity activity) {
            super(activity);
        }

        @Override
        public int getPrefrence() {
            return PreferenceHelper.get(mActivity).getLogLength();
        }

        @Override
        public void setPrefrence(int which) {
            PreferenceHelper.get(mActivity).setLogLength(which);
            isLogChanged = true;
        }
    }

    private class HoloTiptypesDialog extends HoloBaseDialog {

        public HoloTiptypesDialog(Activity activity) {
            super(activity);
        }

        @Override
        public int getPrefrence() {
            return PreferenceHelper.get(mActivity).getTipTypes();
        }

        @Override
        public void setPrefrence(int which) {
            PreferenceHelper.get(mActivity).setTipTypes(which);
        }
    }

    /**
     * Reads and writes the threshold as the list index of the rows added in onPreferenceClick.
     */
    private class HoloBoostThresholdDialog extends HoloBaseDialog {

        public HoloBoostThresholdDialog(Activity activity) {
            super(activity);
        }

        @Override
        public int getPrefrence() {
            return PreferenceHelper.get(mActivity).getOptimizeThreshold();
        }

        @Override
        public void setPrefrence(int which) {
            PreferenceHelper.get(mActivity).setOptimizeThreshold(which);
        }
    }

    /**
     * Reads and writes the interval as the index of the six rows added in onPreferenceClick.
     */
    private class HoloBoostIntervalDialog extends HoloBaseDialog {

        public HoloBoostIntervalDialog(Activity activity) {
            super(activity);
        }

        @Override
        public int getPrefrence() {
            return PreferenceHelper.get(mActivity).getOptimizeInterval();
        }

        @Override
        public void setPrefrence(int which) {
            PreferenceHelper.get(mActivity).setOptimizeInterval(which);
        }
    }

    /**
     * Base for the single-choice dialogs: a subclass supplies getPrefrence for the current index
     * and setPrefrence to store a new one. Callers append rows with add, in index order, after
     * construction.
     */
    private abstract class HoloBaseDialog implements OnOptionClickListener {
        private LinearLayout content_ll;
        private Options options;
        protected Activity mActivity;

        public HoloBaseDialog(Activity activity) {
            // Assigned first because getPrefrence() is called later in this constructor, before
            // any subclass constructor body has run, and the subclasses read mActivity there.
            this.mActivity = activity;
            // HOLO
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final AlertDialog dialog = builder.create();
            // set layout
            LayoutInflater factory = activity.getLayoutInflater();
            View view = factory.inflate(R.layout.holo_dialog_base, null);
            // title
            TextView holo_title_tv = (TextView) view
                    .findViewById(R.id.holo_title_tv);
            holo_title_tv.setText(R.string.select);
            // content
            content_ll = (LinearLayout) view.findViewById(R.id.content_ll);
            // positive button
            Button holo_button_positive_bv = (Button) view
                    .findViewById(R.id.holo_button_positive_bv);
            holo_button_positive_bv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK only closes the dialog; the choice was already stored when its row was
                    // tapped.
                    dialog.dismiss();
                }
            });
            holo_button_positive_bv.setText(R.string.ok);

            // show
            dialog.show();
            // The custom view is set on the window after show(), once AlertDialog has installed
            // its own layout, so the custom view replaces that layout and is not overwritten by
            // it.
            dialog.getWindow().setContentView(view);

            // Options is created after the dialog is showing, yet rows added later still appear
            // because add() inserts them into the live content_ll.
            options = new Options(getPrefrence());
            options.setListener(this);
        }

        public abstract int getPrefrence();

        public abstract void setPrefrence(int which);

        /**
         * Returns this so that calls can chain; each option's index is its position in the chain,
         * starting at 0.
         */
        public HoloBaseDialog add(String name) {
            content_ll.addView(options.add(name));
            return this;
        }

        @Override
        public void onOptionClick(int which) {
            // Options forwards every row tap here, so the subclass stores the index immediately.
            setPrefrence(which);
        }
    }

    /**
     * Static, so it needs no settings-screen instance and works on any activity passed in; each of
     * its buttons only dismisses the dialog.
     */
    static class HoloDownloadDialog {
        public HoloDownloadDialog(Activity activity) {
            // HOLO
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final AlertDialog dialog = builder.create();
            // set layout
            LayoutInflater factory = activity.getLayoutInflater();
            View view = factory.inflate(R.layout.holo_dialog_setting_upgrade,
                    null);
            // title
            TextView holo_title_tv = (TextView) view
                    .findViewById(R.id.holo_title_tv);
            holo_title_tv.setText(R.string.download_toolbox);
            // positive button
            Button holo_button_positive_bv = (Button) view
                    .findViewById(R.id.holo_button_positive_bv);
            holo_button_positive_bv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            holo_button_positive_bv.setText(R.string.download);
            // negative button
            Button holo_button_nagetive_bv = (Button) view
                    .findViewById(R.id.holo_button_nagetive_bv);
            holo_button_nagetive_bv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            holo_button_nagetive_bv.setText(R.string.close);

            // show
            dialog.show();
            dialog.getWindow().setContentView(view);
        }
    }

    interface OnOptionClickListener {
        /**
         * Receives the zero-based index of the tapped option, passed from Options up to
         * HoloBaseDialog.
         */
        void onOptionClick(int which);
    }

    /**
     * Builds the rows of one choice dialog and keeps at most one checkbox selected; selected holds
     * the preference index given at construction.
     */
    private class Options implements OnClickListener, OnOptionClickListener {
        List<Option> list;
        private int selected;

        public Options(int preference) {
            this.selected = preference;
            list = new ArrayList<Option>();
        }

        public LinearLayout add(String name) {
            // The new option's index equals the list size before the add, for example 0 for the
            // first row; it also becomes the layout's view id, which onClick uses to find the row.
            int key = list.size();
            Option option = new Option(list.size(), name);
            option.layout.setOnClickListener(this);
            list.add(option);
            // Only the row whose index equals the stored preference starts selected; if the stored
            // value lies outside 0 to size minus one, no row does.
            if (key == selected) {
                option.checkbox.setSelected(true);
            }
            return option.layout;
        }

        @Override
        public void onClick(View v) {
            // Clears every checkbox before selecting the tapped one, so exactly one stays
            // selected. For example, with four rows a tap on the row with id 3 clears rows 0 to 3,
            // selects row 3 and reports 3.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).checkbox.setSelected(false);
            }
            list.get(v.getId()).checkbox.setSelected(true);
            onOptionClick(v.getId());
        }

        private class Option {
            private LinearLayout layout;
            private TextView title;
            private ImageView checkbox;

            public Option(int id, String name) {
                layout = new LinearLayout(getApplicationContext());
                layout.setBackgroundResource(R.drawable.holo_selector_bg);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                layout.setPadding(10, 10, 10, 10);
                // The id is the list index that Options.onClick reads back; each dialog builds its
                // own Options, so the ids only need to be unique within one dialog.
                layout.setId(id);

                title = new TextView(getApplicationContext());
                title.setText(name);

                layout.addView(title);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FILL, WRAP);
                // Weight 1 lets the title fill the row, which keeps the checkbox at the right
                // edge.
                params.weight = 1;
                title.setLayoutParams(params);

                checkbox = new ImageView(getApplicationContext());
                checkbox.setImageResource(R.drawable.holo_selector_checkbox);
                layout.addView(checkbox);
            }
        }

        OnOptionClickListener listener;

        @Override
        public void onOptionClick(int which) {
            // Without a listener a tap still updates the checkboxes, but nothing is stored.
            if (listener != null) {
                listener.onOptionClick(which);
            }
        }

        public void setListener(OnOptionClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * A three-choice dialog built from a fixed layout instead of Options: each row writes its
     * index 0, 1 or 2 to PreferenceHelper at once and moves the RadioSelectGroup mark to match.
     */
    private class HoloNotifierRefreshDialog {

        public HoloNotifierRefreshDialog(final Activity activity) {
            // HOLO
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final AlertDialog dialog = builder.create();
            // set layout
            LayoutInflater factory = activity.getLayoutInflater();
            View view = factory.inflate(
                    R.layout.holo_dialog_setting_notifier_refresh, null);
            // title
            TextView holo_title_tv = (TextView) view.findViewById(R.id.holo_title_tv);
            holo_title_tv.setText(R.string.select);
            // content
            int which = PreferenceHelper.get(activity).getNotifierRefresh();

            final ImageView checkbox1_iv = (ImageView) view
                    .findViewById(R.id.checkbox1_iv);
            final ImageView checkbox2_iv = (ImageView) view
                    .findViewById(R.id.checkbox2_iv);
            final ImageView checkbox3_iv = (ImageView) view
                    .findViewById(R.id.checkbox3_iv);

            final RadioSelectGroup radio = new RadioSelectGroup();
            radio.add(checkbox1_iv, null);
            radio.add(checkbox2_iv, null);
            radio.add(checkbox3_iv, null);
            // The group's add order fixes the indices, so checkbox1 to checkbox3 stand for the
            // stored values 0 to 2.
            radio.setSelected(which);

            // positive button
            Button holo_button_positive_bv = (Button) view.findViewById(R.id.holo_button_positive_bv);
            // OK asks Notifier to check the status bar before closing; the negative button closes
            // without that call, but the picked value is already stored either way.
            holo_button_positive_bv
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // update notify
                            Notifier.getInstance(activity).checkStatusbar();
                            dialog.dismiss();
                        }
                    });
            holo_button_positive_bv.setText(R.string.ok);

            LinearLayout refresh1_ll = (LinearLayout) view.findViewById(R.id.refresh1_ll);
            refresh1_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceHelper.get(activity).setNotifierRefresh(0);
                    radio.setSelected(0);
                }
            });

            LinearLayout refresh2_ll = (LinearLayout) view.findViewById(R.id.refresh2_ll);
            refresh2_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceHelper.get(activity).setNotifierRefresh(1);
                    radio.setSelected(1);
                }
            });

            LinearLayout refresh3_ll = (LinearLayout) view.findViewById(R.id.refresh3_ll);
            refresh3_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceHelper.get(activity).setNotifierRefresh(2);
                    radio.setSelected(2);
                }
            });

            // The array needs at least three entries because indices 0 to 2 are read;
            // getResources() here is the enclosing activity's.
            String[] refreshEntries = getResources().getStringArray(R.array.notifier_refresh_entries);

            TextView refresh1_tv = (TextView) view
                    .findViewById(R.id.refresh1_tv);
            refresh1_tv.setText(refreshEntries[0]);

            TextView refresh2_tv = (TextView) view
                    .findViewById(R.id.refresh2_tv);
            refresh2_tv.setText(refreshEntries[1]);

            TextView refresh3_tv = (TextView) view
                    .findViewById(R.id.refresh3_tv);
            refresh3_tv.setText(refreshEntries[2]);

            // negative button
            Button holo_button_nagetive_bv = (Button) view
                    .findViewById(R.id.holo_button_nagetive_bv);
            holo_button_nagetive_bv
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            holo_button_nagetive_bv.setText(R.string.no);

            // show
            dialog.show();
            dialog.getWindow().setContentView(view);
        }
    }
}
