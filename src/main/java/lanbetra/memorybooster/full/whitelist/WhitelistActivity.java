/*
 * Shows installed apps in a list split into user-app and system-app sections with sticky headers,
 * and lets the user choose which packages are whitelisted. Every change to the list goes through
 * one Handler. A background task posts CLEAR first, then one ADD per package, then SORT, so the
 * adapter only changes as those messages are handled in order. View mode lists the whitelisted
 * packages that are still installed. Edit mode lists every installed package with a checkbox, and
 * a tap inserts or deletes that package through WhitelistHelper. The action-bar menu button
 * switches between the modes, and restore rebuilds the default whitelist.
 */
package lanbetra.memorybooster.full.whitelist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import lanbetra.android.os.ModernAsyncTask;
import lanbetra.memorybooster.full.R;
import lanbetra.memorybooster.full.process.ProcessFragment;
import lanbetra.memorybooster.full.setting.PreferenceHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import util.PackageUtil;
import util.ui.ViewUtil;
import util.ui.activity.BaseTrackActivity;
import util.ui.view.BaseHoloProgressDialog;

public class WhitelistActivity extends BaseTrackActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Message codes that the handler switches on. Only an ADD message carries data: a
	 * WhitelistItem in msg.obj.
	 */
	private static final int HANDLE_ADD = 1;
	private static final int HANDLE_SORT = 2;
	private static final int HANDLE_CLEAR = 3;
	private static final int HANDLE_VIEW = 4;
	private static final int HANDLE_EDIT = 5;

	public static final String TAG = WhitelistActivity.class.getSimpleName();

	/**
	 * Holds the most recent load task. A VIEW or EDIT request is ignored while this task is
	 * RUNNING, so two loads never post into the adapter at the same time.
	 */
	private ModernAsyncTask<Void, Void, Void> updateTask;
	/**
	 * Set when a View or Edit task is started. It decides whether rows show checkboxes, whether
	 * taps toggle items, and which title and icon the action bar shows.
	 */
	private boolean isEditMode;
	private WhitelistAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whitelist_tab);

		initActionbar();

		Button restore_bv = (Button) findViewById(R.id.restore_bv);
		restore_bv.setOnClickListener(this);
		

		StickyListHeadersListView list = (StickyListHeadersListView) findViewById(R.id.list);
		ViewUtil.setEmptyText(getContext(), list, R.string.whitelist_click_edit);

		list.setOnItemClickListener(this);

		adapter = new WhitelistAdapter();
		list.setAdapter(adapter);

	}

	 @Override
	 protected void onPostCreate(Bundle savedInstanceState) {
	 super.onPostCreate(savedInstanceState);
	 // The first load goes through the handler rather than starting ViewTask directly, so the
	 // running-task check and the action-bar update in handleMessage also apply to it.
	 Message msg = handler.obtainMessage(HANDLE_VIEW);

	 handler.sendMessage(msg);
	 }
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Created in a field initializer while the activity is constructed, so the no-argument Handler
	 * binds to that thread's Looper. The background tasks post here so that adapter changes happen
	 * on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			case HANDLE_ADD:
				WhitelistItem item = (WhitelistItem) msg.obj;
				adapter.add(item);
				break;

			case HANDLE_SORT:
				adapter.sort();
				break;

			case HANDLE_CLEAR:
				adapter.clear();
				break;

			case HANDLE_VIEW:
				// When a task is still running, the request is dropped and isEditMode keeps its
				// old value, so the action bar still matches the running task.
				if (updateTask == null || updateTask.getStatus() != ModernAsyncTask.Status.RUNNING) {
					updateTask = new ViewTask();
					updateTask.execute();
					isEditMode = false;
				}

				break;
			case HANDLE_EDIT:
				if (updateTask == null || updateTask.getStatus() != ModernAsyncTask.Status.RUNNING) {
					updateTask = new EditTask();
					updateTask.execute();
					isEditMode = true;
				}
				break;

			default:
				break;
			}

			// This block runs after every message, including each ADD, and reapplies the title,
			// the menu icon and the visibility of the restore button for the current mode.
			if (isEditMode) {
				TextView holo_actionbar_title_tv = (TextView) findViewById(R.id.holo_actionbar_title_tv);
				holo_actionbar_title_tv.setText(getString(R.string.whitelist_edit));
				ImageView holo_actionbar_menu_iv = (ImageView) findViewById(R.id.holo_actionbar_menu_iv);
				holo_actionbar_menu_iv.setImageResource(R.drawable.ic_cab_done_holo_dark);

				Button restore_bv = (Button) findViewById(R.id.restore_bv);
				restore_bv.setVisibility(View.GONE);
			} else {
				TextView holo_actionbar_title_tv = (TextView) findViewById(R.id.holo_actionbar_title_tv);
				holo_actionbar_title_tv.setText(getString(R.string.whitelist_view));
				ImageView holo_actionbar_menu_iv = (ImageView) findViewById(R.id.holo_actionbar_menu_iv);
				holo_actionbar_menu_iv.setImageResource(R.drawable.ic_menu_edit);

				Button restore_bv = (Button) findViewById(R.id.restore_bv);
				restore_bv.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}
	}

	private void initActionbar() {

		LinearLayout holo_actionbar_ll = (LinearLayout) findViewById(R.id.holo_actionbar_ll);
		holo_actionbar_ll.setVisibility(View.VISIBLE);

		LinearLayout holo_actionbar_menu_ll = (LinearLayout) findViewById(R.id.holo_actionbar_menu_ll);
		holo_actionbar_menu_ll.setOnClickListener(this);
		holo_actionbar_menu_ll.setVisibility(View.VISIBLE);

		ImageView holo_actionbar_menu_iv = (ImageView) findViewById(R.id.holo_actionbar_menu_iv);
		holo_actionbar_menu_iv.setImageResource(R.drawable.ic_menu_edit);

		LinearLayout holo_actionbar_back_ll = (LinearLayout) findViewById(R.id.holo_actionbar_back_ll);
		holo_actionbar_back_ll.setVisibility(View.VISIBLE);
		holo_actionbar_back_ll.setOnClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Taps do nothing in view mode.
		if (isEditMode) {
			WhitelistItem item = adapter.getItem(position);

			// Toggling sets the item's flag first so the row redraws at once, then writes the
			// change to WhitelistHelper. Both branches set ProcessFragment.isUpdateNeeded, so a
			// change in either direction marks that shared static flag.
			if (!item.isSelected) {
				ProcessFragment.isUpdateNeeded = true;
				item.isSelected = true;
				adapter.notifyDataSetChanged();
				WhitelistHelper.insert(this, item.appName, item.pkgName);
				String string = item.appName + " " + getString(R.string.toast_whitelist_1);
				Toast.makeText(this, string, Toast.LENGTH_SHORT).show();

			} else {
				ProcessFragment.isUpdateNeeded = true;
				item.isSelected = false;
				adapter.notifyDataSetChanged();
				WhitelistHelper.delete(this, item.pkgName);
				String string = item.appName + " " + getString(R.string.toast_whitelist_2);
				Toast.makeText(this, string, Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Lists every installed package. Each WhitelistItem is built on the background thread, because
	 * its constructor looks up the app name, system flag and whitelist membership, and is then
	 * posted to the handler.
	 */
	private class EditTask extends ModernAsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener {

		private BaseHoloProgressDialog progress;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				List<PackageInfo> pkgs = getPackageManager().getInstalledPackages(0);
				for (PackageInfo pkg : pkgs) {
					// A cancel stops the loop early. onCancelled still posts SORT, so the items
					// added so far end up ordered.
					if (isCancelled()) {
						return null;
					}
					Message msg = handler.obtainMessage(HANDLE_ADD);
					msg.obj = new WhitelistItem(pkg.packageName);
					handler.sendMessage(msg);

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
				// CLEAR is queued on the same handler that later receives the ADD messages from
				// doInBackground, so the old rows are removed before the new rows arrive.
				Message msg = handler.obtainMessage(HANDLE_CLEAR);
				handler.sendMessage(msg);
				progress = new BaseHoloProgressDialog(getActivity());
				progress.setMessage(getString(R.string.pleaseWait));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// SORT is queued after every ADD that doInBackground posted, so the sort sees the
				// complete list.
				Message msg = handler.obtainMessage(HANDLE_SORT);
				handler.sendMessage(msg);
				progress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				Message msg = handler.obtainMessage(HANDLE_SORT);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Cancelling the dialog cancels the task with interruption allowed.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			try {
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lists the whitelisted packages by iterating over WhitelistHelper's keys, and skips any
	 * package that is no longer installed.
	 */
	private class ViewTask extends ModernAsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener {

		private BaseHoloProgressDialog progress;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				for (Enumeration<String> e = WhitelistHelper.keys(); e.hasMoreElements();) {

					String pkgName = e.nextElement();
					if (PackageUtil.isPackageInstalled(getContext(), pkgName)) {
						Message msg = handler.obtainMessage(HANDLE_ADD);
						msg.obj = new WhitelistItem(pkgName);
						handler.sendMessage(msg);
					}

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
				Message msg = handler.obtainMessage(HANDLE_CLEAR);
				handler.sendMessage(msg);
				progress = new BaseHoloProgressDialog(getActivity());
				progress.setMessage(getString(R.string.pleaseWait));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				Message msg = handler.obtainMessage(HANDLE_SORT);
				handler.sendMessage(msg);
				progress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				Message msg = handler.obtainMessage(HANDLE_SORT);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			try {
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The application context is used for inflating rows, for package lookups and for preferences.
	 */
	private Context getContext() {
		return getApplicationContext();
	}

	/**
	 * Keeps items in the order they were added until sort() runs. getHeaderId returns the section
	 * index (0 for user apps, 1 for system apps), and the sticky headers group neighbouring rows
	 * with the same id, so the sections only display correctly once the sort puts user apps first.
	 */
	public class WhitelistAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

		private List<WhitelistItem> list = new ArrayList<WhitelistItem>();
		private String[] sections = new String[] { getString(R.string.userapps), getString(R.string.systemapps) };

		public void add(WhitelistItem item) {
			list.add(item);
			notifyDataSetChanged();
		}

		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		public void sort() {

			// The comparator builds a three-character key for each item and compares the keys with
			// a Collator. The first character is 'f' or 't' from isSystem, so user apps come
			// before system apps.
			Collections.sort(list, new Comparator<WhitelistItem>() {
				@Override
				public int compare(WhitelistItem o1, WhitelistItem o2) {
					// Selected flags are crossed so that whitelisted apps sort first
					String string1 = firstChar(o1.isSystem) + firstChar(o2.isSelected) + firstChar(o1.appName);
					// The selected flags are swapped between the two keys so that selected apps
					// sort first. Example: a selected user app "Camera" gets "ffC" and an
					// unselected user app "Alarm" gets "ftA", so Camera sorts first even though A
					// comes before C. Only the first letter of the name counts, so names that
					// share it compare equal and Collections.sort keeps their current order.
					String string2 = firstChar(o2.isSystem) + firstChar(o1.isSelected) + firstChar(o2.appName);
					Collator instance = Collator.getInstance();
					return instance.compare(string1, string2);
				}

				// Returns "?" when the value is null or toString() is empty, because charAt(0)
				// then throws and the exception is swallowed.
				private String firstChar(Object text) {
					String firstChar = "?";
					try {
						firstChar = String.valueOf(text.toString().charAt(0));
					} catch (Exception e) {
					}

					return firstChar;
				}

			});

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public WhitelistItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Reuses the row's ViewHolder from its tag, so the child views are only looked up when
			// a row is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.whitelist_item, null);
				holder = new ViewHolder();
				holder.appicon = (ImageView) convertView.findViewById(R.id.appicon);
				holder.appname = (TextView) convertView.findViewById(R.id.appname);
				holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			WhitelistItem item = getItem(position);
			synchronized (item) {
				holder.appname.setText(item.appName);

				holder.checkbox.setSelected(item.isSelected);
				loadImage(holder.appicon, "package://" + item.pkgName, null);

				// INVISIBLE rather than GONE keeps the checkbox's space in view mode, so the
				// layout of the row does not change between modes.
				if (isEditMode) {
					holder.checkbox.setVisibility(View.VISIBLE);
				} else {
					holder.checkbox.setVisibility(View.INVISIBLE);
				}

				// The show-icon preference is read again on every bind, so a change takes effect
				// as rows are redrawn.
				if (PreferenceHelper.get(getContext()).isShowIcon()) {
					holder.appicon.setVisibility(View.VISIBLE);
				} else {
					holder.appicon.setVisibility(View.GONE);
				}

			}
			return convertView;

		}

		@Override
		public int getPositionForSection(int position) {
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Maps isSystem to an index into sections: user apps are 0 and system apps are 1.
			return getItem(position).isSystem ? 1 : 0;

		}

		@Override
		public String[] getSections() {
			return sections;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.whitelist_listheader, null);
				holder = new HeaderViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			holder.tv.setText(getSections()[getSectionForPosition(position)]);

			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// The header id is the section index, so a new header appears only where isSystem
			// changes between neighbouring rows.
			return getSectionForPosition(position);
		}

	}

	/**
	 * isSelected is a snapshot of WhitelistHelper.contains taken at construction. After that only
	 * onItemClick changes it, in step with the insert or delete it performs.
	 */
	private final class WhitelistItem {
		private String pkgName;
		private String appName;
		private boolean isSystem;
		private boolean isSelected;

		public WhitelistItem(String pkgName) {
			this.pkgName = pkgName;
			this.appName = PackageUtil.getAppName(getContext(), pkgName);
			this.isSystem = PackageUtil.isSystemApp(getContext(), pkgName);
			this.isSelected = WhitelistHelper.contains(getContext(), pkgName);
		}

	}

	private static class ViewHolder {
		public ImageView appicon;
		public TextView appname;
		public ImageView checkbox;
	}

	private static class HeaderViewHolder {
		public TextView tv;
	}

	@Override
	public void onClick(View v) {
		// Restore clears the table and the in-memory map, seeds the defaults again and reloads
		// with VIEW. The reload also leaves edit mode if it was active.
		if (v.getId() == R.id.restore_bv) {
			WhitelistHelper.clear(this);
			WhitelistHelper.initDatabase(this);
			Message msg = handler.obtainMessage(HANDLE_VIEW);
			handler.sendMessage(msg);
			ProcessFragment.isUpdateNeeded = true;
		} else if (v.getId() == R.id.holo_actionbar_menu_ll) {
			// The menu button toggles between the modes by posting the message for the other mode.
			if (isEditMode) {
				Message msg = handler.obtainMessage(HANDLE_VIEW);
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage(HANDLE_EDIT);
				handler.sendMessage(msg);
			}
		} else if (v.getId() == R.id.holo_actionbar_back_ll) {
			finish();
		}

	}

	/**
	 * Lets the task code build its progress dialog with the activity itself, not the application
	 * context that getContext returns.
	 */
	private Activity getActivity() {

		return this;
	}

}
