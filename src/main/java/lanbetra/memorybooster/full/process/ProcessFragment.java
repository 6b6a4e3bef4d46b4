/*
 * Lists running apps, lets the user select some and stop them, and reports how much free memory
 * was gained. UpdateTask gathers running services, and on older platforms running app processes,
 * in the background. It feeds rows, progress ticks and sort requests to the UI through the
 * handler, the only place the adapter's list contents change. KillTask walks the selected rows,
 * stops each package through ProcessHelper and posts removals the same way, then shows the gain as
 * a dialog or toast depending on a preference. Tapping or long-tapping a row opens a dialog that
 * can stop, switch to or whitelist one app. On non-rooted devices, stopping an app with services
 * goes through the system app-info screen and a broadcast receiver that removes the row once the
 * package's processes are killed.
 */
package lanbetra.memorybooster.full.process;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lanbetra.android.os.ModernAsyncTask;
import lanbetra.memorybooster.full.MainActivity;
import lanbetra.memorybooster.full.R;
import lanbetra.memorybooster.full.setting.PreferenceHelper;
import lanbetra.memorybooster.full.whitelist.WhitelistHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import util.PackageUtil;
import util.os.hardware.CpuUtil;
import util.os.hardware.RamUtil;
import util.ui.FormatUtil;
import util.ui.ViewUtil;
import util.ui.view.BaseHoloDialog;
import util.ui.view.BaseHoloProgressDialog;

public class ProcessFragment extends Fragment implements View.OnClickListener {
	/**
	 * Message codes for the handler: progress tick, add a row, remove the row at arg1, clear,
	 * sort, and start a refresh.
	 */
	public static final int HANDLE_PROGRESS = 0;
	public static final int HANDLE_ADD = 1;
	public static final int HANDLE_REMOVE = 2;
	public static final int HANDLE_CLEAR = 3;
	public static final int HANDLE_SORT = 4;
	public static final int HANDLE_UPDATE = 5;
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on the force-stop code.
	 */
	public static final int ACTIVITY_REQUEST_UPDATE_LIST = 1;
	public static final int ACTIVITY_REQUEST_FORCE_STOP = 2;
	public static final String TAG = ProcessFragment.class.getSimpleName();
	
	/**
	 * When true, onStart clears it and starts a rescan, so one request yields exactly one refresh.
	 */
	public static boolean isUpdateNeeded = false;
	
	private ProcessHelper processHelper;
	private ProcessAdapter adapter;
	private ForceStopReceiver forceStopReceiver;
	/**
	 * Read once when the view is created and passed to each ProcessItem built by UpdateTask; it is
	 * not re-read between scans.
	 */
	private long totalCpuTime;
	/**
	 * Kept so HANDLE_UPDATE can refuse a second scan while this one runs, and so onDestroyView can
	 * cancel it.
	 */
	private UpdateTask updateTask;
	
	private TextView running_tv;
	private Button boost_bv;
	private ListView listview_lv;
	private LinearLayout checkbox_ll; 
	private ImageView checkbox_cb;
	private ProgressBar process_pb;
	
	/**
	 * Handles each message on the thread whose looper created it, so background tasks touch the
	 * list and widgets only by posting here. Messages that arrive while the fragment is not added,
	 * or before the adapter exists, are dropped.
	 */
	private Handler handler = new Handler()  {
		public void handleMessage(Message msg) {
			if (!isAdded())
				return;
			if (adapter == null)
				return;
			
			switch (msg.what) {
			case HANDLE_PROGRESS:
				// arg1 is a zero-based index, so it is shown one higher: index 4 of 10 gives
				// progress 5 with max 10, and index -1 with max 100 resets the bar to 0.
				process_pb.setProgress(msg.arg1 + 1);
				process_pb.setMax(msg.arg2);
				break;
			case HANDLE_ADD:
				adapter.add((ProcessItem) msg.obj);
				break;
			case HANDLE_REMOVE:
				// arg1 is a list position taken when the message was posted; the adapter only logs
				// positions that no longer exist.
				adapter.remove(msg.arg1);
				break;
			case HANDLE_CLEAR:
				adapter.clear();
				break;
			case HANDLE_SORT:
				adapter.sort();
				break;
			case HANDLE_UPDATE:
				// A refresh requested while a scan is still running is dropped rather than queued.
				if(updateTask != null && updateTask.getStatus() == ModernAsyncTask.Status.RUNNING)
		    	    break;
				updateTask = new UpdateTask();
				updateTask.execute();
				break;
			}
			
			// Every message, progress ticks included, rewrites the running count shown beside the
			// list.
			running_tv.setText(" " + adapter.getCount());
		}
	};	
	
	/**
	 * Long tap on a row's left part opens the per-app action menu; returning true marks the long
	 * click as consumed.
	 */
	private View.OnLongClickListener leftLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View view) {
			new OnLongClickDialog(view);
			return true;
		}
	};
	
	/**
	 * Tap on a row's left part opens the details dialog for that row.
	 */
	private View.OnClickListener leftClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			new OnClickDialog(view);
		}
	};
	
	/**
	 * Tap on a row's right part flips that row's selection, using the position stored in the tag
	 * by getView.
	 */
	private View.OnClickListener rightClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (view.getTag() instanceof Integer) {
				int position = (Integer) view.getTag();
				adapter.toggleSelected(position);
			}
		}
	};	
	
	
	/**
	 * Builds the views, creates an empty adapter and takes the CPU time baseline; the first scan
	 * is started from onActivityCreated, not here.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.holo_process, container, false);
		listview_lv = (ListView) view.findViewById(R.id.listview_lv);
    	ViewUtil.setEmptyText(getContext(), listview_lv, R.string.p_list_empty);  		
		
		checkbox_ll = (LinearLayout) view.findViewById(R.id.checkbox_ll);
		checkbox_ll.setOnClickListener(this);
		
		checkbox_cb = (ImageView) view.findViewById(R.id.checkbox_cb);
		// The master box starts checked; UpdateTask checks it again after each scan.
		checkbox_cb.setSelected(true);
		
		process_pb = (ProgressBar) view.findViewById(R.id.process_pb);
		running_tv = (TextView) view.findViewById(R.id.running_tv);
		boost_bv = (Button) view.findViewById(R.id.boost_bv);
		boost_bv.setOnClickListener(this);		
		
		adapter = new ProcessAdapter(getContext());
		listview_lv.setAdapter(adapter);
		
		totalCpuTime = CpuUtil.getTotalCpuTime();
		processHelper = new ProcessHelper(getContext());
		
		return view;
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    	// Posted rather than started directly, so the first scan also goes through the handler's
    	// one-scan-at-a-time check.
    	Message msg = handler.obtainMessage(HANDLE_UPDATE);
    	handler.sendMessage(msg);		
	}
	
	@Override 
	public void onDestroyView() {
	    super.onDestroyView();
	    // Cancelling makes the scan loops stop at their next isCancelled check.
	    if (updateTask != null)
	    	updateTask.cancel(true);
	}
	
	@Override 
	public void onStart() {
	    super.onStart();

    	// Checked on every start, so a rescan requested while another screen was in front runs
    	// when this one returns.
    	if(isUpdateNeeded) {
    		isUpdateNeeded = false;
    		
	    	Message msg = handler.obtainMessage(HANDLE_UPDATE);
	    	handler.sendMessage(msg);
    	}
	}
	
	@Override 
	public void onResume() {
	    super.onResume();
	    
	}	
	
	@Override 
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	}	
	
	/**
	 * Returns the application context rather than the activity; getActivity() must be non-null
	 * when this is called, or it throws.
	 */
	protected Context getContext() {
		return getActivity().getApplicationContext();
	}
	
	private void showResult(long beforeMemory, int amount) {
		// Tip type 0 shows a dialog and 1 a toast; any other value shows nothing. beforeMemory is
		// the free RAM measured before the kill.
		int type = PreferenceHelper.get(getContext()).getTipTypes();
		if(type == 0)
			showResultInDialog(beforeMemory, amount);
		else if(type == 1)
			showResultInToast(beforeMemory, amount);
	}
	
	private void showResultInDialog(long beforeMemory, int amount) {
        String time = FormatUtil.formatTimeAsHHmm(System.currentTimeMillis());
        long afterMemory = RamUtil.getFreeRam(getContext());
        // Gain is free RAM after minus before, clamped at zero: 300 MB before and 420 MB after
        // gives 120 MB, while a lower after value shows 0.
        long memcleaned = afterMemory - beforeMemory;
        if(memcleaned <= 0) {
            memcleaned = 0L;
        }
        showActivity(memcleaned, time, amount);		
	}
	
	private void showResultInToast(long beforeMemory, int amount) {
        long afterMemory = RamUtil.getFreeRam(getContext());
        long memcleaned = afterMemory - beforeMemory;
        if(memcleaned <= 0) {
            memcleaned = 0L;
        }
        
        String boostmemory = getResources().getString(R.string.toast_optimize_1);
        String spenttime = getResources().getString(R.string.toast_optimize_2);
        String memcleaned_str = FormatUtil.formatSize(getActivity(), memcleaned);
        
        // Text is the count, two string resources and the formatted gain, joined with no added
        // spaces.
        Toast.makeText(getContext(), amount + boostmemory +
        		spenttime + memcleaned_str, Toast.LENGTH_SHORT).show();
	}	
	
	private void showActivity(long memcleaned, String time, int amount) {
        // Rows shown are the gain, the number of killed processes, the current free percentage and
        // the HH:mm time of the report.
        new ResultDialog("" + amount, FormatUtil.formatSize(getActivity(), memcleaned), RamUtil.getFreePercent(getContext()) + "%", time);
	}	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.boost_bv) {
			// With nothing selected only a hint is shown and KillTask is not started.
			if (adapter.getSelectedCount() == 0) {
				Toast.makeText(getContext(), 
						getString(R.string.process_select_none), 
						Toast.LENGTH_LONG).show();
			} 
			else {
				new KillTask().execute();
			}
		}
		else if (v.getId() == R.id.checkbox_ll) {
			// The master box sets every row at once; toggling rows one by one does not update the
			// master box.
			if (checkbox_cb.isSelected()) {
				checkbox_cb.setSelected(false);
				adapter.setSelected(false);
			}
			else {
				checkbox_cb.setSelected(true);
				adapter.setSelected(true);
			}
		}
	}
	
	/**
	 * Stops one package: force stop when the rooted preference is on, otherwise the plain kill.
	 * Callers remove the row themselves.
	 */
	private void killStrategy(String pkgName) {
		if (PreferenceHelper.get(getContext()).isRooted()) {
			processHelper.forceStop(pkgName);
		} else {
			processHelper.kill(pkgName);
		}
	}	
	
	/**
	 * Used for apps that have running services. With root the package is force-stopped and its row
	 * removed at once. Without root the app-info screen is opened for the user to stop it, and a
	 * receiver removes the row when the package-restarted broadcast arrives. That receiver is
	 * unregistered when the screen returns.
	 */
	private void killStrategy(int position, String pkgName) {
		try {
			if(PreferenceHelper.get(getContext()).isRooted()) {
				killStrategy(pkgName);
	        	Message msg = handler.obtainMessage(HANDLE_REMOVE);
	        	msg.arg1 = position;
	        	handler.sendMessage(msg);				
			}
			else {
				startActivityForResult(PackageUtil.getAppinfoIntent(pkgName), ACTIVITY_REQUEST_FORCE_STOP);
				forceStopReceiver = new ForceStopReceiver(position, pkgName);
				IntentFilter f = new IntentFilter(Intent.ACTION_PACKAGE_RESTARTED);
				// The broadcast carries the package as a package: URI, and a filter with no data
				// scheme would not match an intent that has data.
				f.addDataScheme("package");
				getContext().registerReceiver(forceStopReceiver, f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTIVITY_REQUEST_FORCE_STOP) {
			try {
				// The catch covers a receiver that was never registered or was already removed.
				getContext().unregisterReceiver(forceStopReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	
	/**
	 * Waits for the broadcast sent when one package's processes are killed, then removes the row
	 * at the position captured when it was registered.
	 */
	private class ForceStopReceiver extends BroadcastReceiver {
		
		private int position;
		private String pkgName;
		
		public ForceStopReceiver(int position, String pkgName) {
			this.position = position;
			this.pkgName = pkgName;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			 try {
				// Broadcast data looks like package:com.example.app; stripping the prefix leaves
				// the bare name to compare against pkgName.
				String s = intent.getDataString().replace("package:", "");
				 if (pkgName.equals(s)) {
	                Message msg = handler.obtainMessage(HANDLE_REMOVE);
	                msg.arg1 = position;
	                handler.sendMessage(msg);
	                
	                // After the row is removed the app's main screen is started, bringing it back
	                // over the app-info screen.
	                startActivity(new Intent(context, MainActivity.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	

	/**
	 * Summary shown after a boost; only the OK button, recognised by its view tag, closes it.
	 */
	private class ResultDialog implements View.OnClickListener {

        private BaseHoloDialog dialog;

		public ResultDialog(String amount, String memory, String usage, String time) {
			dialog = new BaseHoloDialog(getActivity());
			dialog.setPositiveButton(getString(R.string.ok), this);
			
			dialog.setTitleTextView(getString(R.string.app_name_full));

			dialog.addInfo(getString(R.string.dialog_boostmemory), memory, false);
			dialog.addInfo(getString(R.string.dialog_processamount), amount, false); 
			dialog.addInfo(getString(R.string.dialog_processtype), usage, false);
			dialog.addInfo(getString(R.string.dialog_processtime), time, true);
		}
		
		@Override
		public void onClick(View v) {
			if (v.getTag().equals("positive_tv"))
				dialog.dismiss();
		}
	}	
	
	/**
	 * Action menu for one row: stop the app, switch to it, or add it to the whitelist. The row
	 * position comes from the view's tag; if the tag is not an Integer no dialog is built.
	 */
	private class OnLongClickDialog implements View.OnClickListener {
	
	    private BaseHoloDialog dialog;
	    private ProcessItem item;
	    private Integer position;
	    
	    public OnLongClickDialog(View v) {
	        if( v.getTag() instanceof Integer) { 
	            position = (Integer) v.getTag();
	            item = adapter.getItem(position);
	     
	            dialog = new BaseHoloDialog(getActivity());
	            dialog.setTitleTextView(item.appName);
                dialog.setTitleImageDrawable(item.appIcon);
	            
	            // Apps without services are killed and their row removed at once; apps with
	            // services take the position-aware path, which may go through the app-info screen.
	            dialog.addItem(
	                                    item.services.size() <= 0 ? 
	                                    getString(R.string.kill): getString(R.string.forceStop),  
	                                    R.color.white,
	                                    new View.OnClickListener(){
	
	                                        @Override
	                                        public void onClick(View v) {
	                                            if (item.services.size() <= 0) {
	                                            	killStrategy(item.pkgName);
	                                                dialog.dismiss();
	    	                                	Message msg = handler.obtainMessage(HANDLE_REMOVE);
	    	                                	msg.arg1 = position;
	    	                                	handler.sendMessage(msg);
	                                            } else {
	                                            	killStrategy(position, item.pkgName);
	                                                dialog.dismiss();
	                                            }
	                                        }
	                                    });
	            
	            dialog.addItem(
	                                    getString(R.string.switchToapp),  
	                                    R.color.white,
	                                    new View.OnClickListener(){
	
	                                        @Override
	                                        public void onClick(View v) {
	                                        	// switchApp reports failure by returning false,
	                                        	// which is shown as a toast; the dialog closes
	                                        	// either way.
	                                        	if (!PackageUtil.switchApp(getContext(), item.pkgName))
	                                        		Toast.makeText(getContext(), R.string.switch_failed, Toast.LENGTH_SHORT).show();
	                                            dialog.dismiss();
	                                        }
	                                    });	            
	            
	            dialog.addItem(
                                    getString(R.string.addToWhitelist),  
                                    R.color.white,
                                    new View.OnClickListener(){
        
                                        @Override
                                        public void onClick(View v) {
                                            // A newly whitelisted app is also removed from the
                                            // list. If the app is already whitelisted the tap does
                                            // nothing and the dialog stays open.
                                            if (!WhitelistHelper.contains(getContext(), item.pkgName)) {
                                            	WhitelistHelper.insert(getContext(), item.appName, item.pkgName);
                                                dialog.dismiss();
                                                
                                                // removed from process adapter
                                                Message msg = handler.obtainMessage(HANDLE_REMOVE);
                                                msg.arg1 = position;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    });             
	            
	            dialog.setPositiveButton(getString(R.string.cancel), new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });            
	        }
	    }

        @Override
        public void onClick(View v) {
        }
	}	
	
	/**
	 * Details for one row: memory, CPU share, service count and whether it is a system app. The
	 * stop button is labelled and behaves by the same services rule as the long-tap menu.
	 */
	private class OnClickDialog implements View.OnClickListener {
		
	    private BaseHoloDialog dialog;
	    private ProcessItem item;
	    private Integer position;
	    
	    public OnClickDialog(View v) {
	        if( v.getTag() instanceof Integer) {
	            position = (Integer) v.getTag();
	            item = adapter.getItem(position);
	     
	            dialog = new BaseHoloDialog(getActivity());
	            dialog.setTitleImageDrawable(item.appIcon);
	            dialog.setPositiveButton(item.services.size() <= 0 ? 
	                                    getString(R.string.kill): getString(R.string.forceStop), this);
	            dialog.setNeutralButton(getString(R.string.cancel), this);
	            
	            dialog.setTitleTextView(item.appName);
	            dialog.addInfo(getString(R.string.p_memoryUsage),  Formatter.formatFileSize(getActivity(), item.ramUsage), false); 
	            dialog.addInfo(getString(R.string.p_cpuUsage), FormatUtil.formatPercent(item.cpuUsage) + "%", false);
	            dialog.addInfo(getString(R.string.p_service), item.services.size() <= 0 ? 
	                            getString(R.string.p_noService) : item.services.size() + " " +  getString(R.string.p_services), false);
	            String importance = PackageUtil.isSystemApp(getContext(), item.pkgName) ? getString(R.string.systemapps) : getString(R.string.userapps);
	            dialog.addInfo(getString(R.string.p_importance), importance, true);
	     }
	}
	    
        @Override
        public void onClick(View v) {
            // Buttons are told apart by their view tags; stopping follows the same two paths as
            // the long-tap menu.
            if(v.getTag().equals("positive_tv")) {
                if(item.services.size() <= 0) {
                	killStrategy(item.pkgName);
                    dialog.dismiss();
                	Message msg = handler.obtainMessage(HANDLE_REMOVE);
                	msg.arg1 = position;
                	handler.sendMessage(msg);
                } else {
                	killStrategy(position, item.pkgName);
                    dialog.dismiss();
                }
            }
            else if(v.getTag().equals("neutral_tv")) {
                dialog.dismiss();
            }
        }
	}	

	
	/**
	 * Stops every selected app in the background, then reports the free memory gained. This app's
	 * own package is skipped in the loop and killed only in onPostExecute, after the rest are
	 * done.
	 */
	private class KillTask extends ModernAsyncTask<Void, Void, Void> {

	    
		private int killCount;
        private BaseHoloProgressDialog progress;
		private long before;
		private boolean isSuicide;
		
        @Override
        protected Void doInBackground(Void... params) {
            try {
                List<String> notifiedPkgs = new ArrayList<String>();
				// Walks from the last row down, so each posted removal shifts only rows already
				// visited and lower indices still name the same items. The removals are also
				// queued highest-first: with rows 1 and 3 selected, remove(3) runs before
				// remove(1), and both hit the right rows.
				for (int i = adapter.getCount() - 1; i >= 0; i--) {
                	ProcessItem item = adapter.getItem(i);
                	if (item.isSelected) {
                    	if (item.pkgName.equals(getContext().getPackageName())) { // oops, clear yourself?
                    		// The flag defers the self-kill to onPostExecute.
                    		isSuicide = true;
                    		continue;
                    	}
                    	processHelper.kill(item.pkgName);
                    	// Counts only packages sent to kill, which is the number shown in the
                    	// result.
                    	killCount ++;
                    	Message msg = handler.obtainMessage(HANDLE_REMOVE);
                    	msg.arg1 = i;
                    	handler.sendMessage(msg);
                    	notifiedPkgs.add(item.pkgName);
                	}
                }
				// With root, every package killed in the loop is also force-stopped in one batch
				// call.
				if (PreferenceHelper.get(getContext()).isRooted()) {
					processHelper.forceStop(notifiedPkgs);
				}
            } 
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            try {
                killCount = 0; 
                isSuicide = false;
                // Free RAM before any kill, the baseline for the gain shown afterwards.
                before = RamUtil.getFreeRam(getContext());
                progress = new BaseHoloProgressDialog(getActivity());
                progress.setMessage(getString(R.string.boost_killprocess));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            try{
                progress.dismiss();
                // When this app was among the selected ones, it kills itself and closes the
                // activity instead of showing a result.
                if (isSuicide) {
                	processHelper.kill(getContext().getPackageName());
                	getActivity().finish();
                } 
                else {
                    showResult(before, killCount);
                }
                // The master box is left unchecked after a boost.
                checkbox_cb.setSelected(false);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
        
    }
	
	
	/**
	 * Rescans running apps: clears the list, rebuilds it row by row through the handler, then
	 * sorts it and resets the progress bar. A cancelled scan restores the same UI state and sorts
	 * whatever was loaded.
	 */
	private class UpdateTask extends ModernAsyncTask<Void, Void, Void> {
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            try {
            	if(!isCancelled()) {
                    // Disabled until the scan ends or is cancelled, so no boost starts on a partly
                    // built list.
                    boost_bv.setEnabled(false);
    		    	
                    Message msg = handler.obtainMessage(HANDLE_CLEAR);
                    handler.sendMessage(msg);
            	}
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
		
		@Override
		protected void onPostExecute(Void result) {
		    super.onPostExecute(result);
		    
		    try {
		    	if(!isCancelled()) {
                    boost_bv.setEnabled(true);
                	// Checks the master box; whether the new rows themselves are selected depends
                	// on their own isSelected values.
                	checkbox_cb.setSelected(true);
    		    	
                    Message msg = handler.obtainMessage(HANDLE_SORT);
                    handler.sendMessage(msg);
                    
                    msg = handler.obtainMessage(HANDLE_PROGRESS);
                    msg.arg2 = 100;
                    msg.arg1 = -1;
                    handler.sendMessage(msg);
		    	}
		    }catch(Exception e) {
		        e.printStackTrace();
		    }
		}
		
	    @Override
	    protected void onCancelled() {
	        super.onCancelled();
	        
	        try {
	            boost_bv.setEnabled(true);
	            checkbox_cb.setSelected(true);

	            Message msg = handler.obtainMessage(HANDLE_SORT);
                handler.sendMessage(msg);
                
                msg = handler.obtainMessage(HANDLE_PROGRESS);
                msg.arg2 = 100;
                msg.arg1 = -1;
                handler.sendMessage(msg);
	        }catch(Exception e) {
	            e.printStackTrace();
	        }
	    }
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Groups running services by package name: three services of one app end up in one
				// list under that package, which its row later carries.
				Hashtable<String, List<RunningServiceInfo>> serviceInfos =
						new Hashtable<String, List<RunningServiceInfo>>();
				ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE); // maybe there are many running service
				for (RunningServiceInfo rsi : runningServiceInfos) {
					if (isCancelled())
						return null;
					
					ComponentName cn = rsi.service;
					String pkg = cn.getPackageName();
					
					if (serviceInfos.get(pkg) == null) {
						List<RunningServiceInfo> curServiceInfos = new ArrayList<RunningServiceInfo>();
						curServiceInfos.add(rsi);
						serviceInfos.put(pkg, curServiceInfos);
					} else {
						serviceInfos.get(pkg).add(rsi);
					}
				}
			
				// On Lollipop MR1 (API 22) and newer, rows come from running services only; older
				// versions list app processes and attach services where the package matches.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					loadService(serviceInfos);
				} else {
					loadProcess(serviceInfos);
				}
				
			} 
			catch(Exception e) {
				e.printStackTrace();
                Log.d(TAG, "doInBackground(): " + e);
			}
			
			return null;
		}
		
		/**
		 * Builds one row per package that has a running service, using the pid of that package's
		 * first service, so a package with no running service gets no row here. Progress counts
		 * packages: three packages give 1/3, 2/3 and 3/3.
		 */
		private Void loadService(Hashtable<String, List<RunningServiceInfo>> serviceInfos) {
			int size = serviceInfos.size();
			int curInx = 0;
			
			for (String pkgName : serviceInfos.keySet()) {
				if (isCancelled()) 
					break;
				
				List<RunningServiceInfo> rsis = serviceInfos.get(pkgName);
				RunningServiceInfo rsi = rsis.get(0);
				
				// Whitelisted packages get no row but still advance the progress bar.
				if (!WhitelistHelper.contains(getContext(), pkgName)) {
					ProcessItem item = new ProcessItem(getContext(), rsi.pid, -1, pkgName, totalCpuTime);
					if(serviceInfos.containsKey(item.pkgName)) {
						item.services = serviceInfos.get(item.pkgName);
					}
					
					Message msg = handler.obtainMessage(HANDLE_ADD);
					msg.obj = item;
					handler.sendMessage(msg);
				}
				
				Message msgp = handler.obtainMessage(HANDLE_PROGRESS);
				msgp.arg1 = curInx;
				msgp.arg2 = size;
				handler.sendMessage(msgp);
				
				curInx ++;
			}
			
			return null;
		}
		
		/**
		 * Builds rows from running app processes, one per package in each process's package list,
		 * and attaches any services grouped earlier. Progress uses the process index, so a process
		 * listing two packages reports the same step twice.
		 */
		private Void loadProcess(Hashtable<String, List<RunningServiceInfo>> serviceInfos) {
			ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);

			List<RunningAppProcessInfo> apps = am.getRunningAppProcesses();
			for (int i = 0; i < apps.size(); i++) {
				RunningAppProcessInfo app = apps.get(i);
				if (isCancelled()) {
					break;
				}
				for (String pkgName : app.pkgList) {
					if (isCancelled())
						return null;
					
					if (!WhitelistHelper.contains(getContext(), pkgName)) {
						// A package named by several processes is offered once per process; the
						// adapter keeps only the first.
						ProcessItem item = new ProcessItem(getContext(), app, pkgName, totalCpuTime);
						if(serviceInfos.containsKey(item.pkgName)) {
							item.services = serviceInfos.get(item.pkgName);
						}
						
						Message msg = handler.obtainMessage(HANDLE_ADD);
						msg.obj = item;
						handler.sendMessage(msg);
					}
					
					Message msgp = handler.obtainMessage(HANDLE_PROGRESS);
					msgp.arg1 = i;
					msgp.arg2 = apps.size();
					handler.sendMessage(msgp);
				}
			}
			
			return null;
		}
		
	}
	
	/**
	 * Holds the rows plus a parallel list of package names used to reject duplicates. Rows are
	 * added, removed, cleared and sorted only from the handler; clicks change only the selection
	 * flags.
	 */
	private class ProcessAdapter extends BaseAdapter {
		private List<ProcessItem> list; 
		private List<String> pkgs;
		
		public ProcessAdapter(Context context) {
			list = new ArrayList<ProcessItem>();
			pkgs = new ArrayList<String>();
		}
		
		public boolean isSelected(int position) {
			return getItem(position).isSelected;
		}
		
		public void setSelected(int position, boolean isSelected) {
			getItem(position).isSelected = isSelected;
			notifyDataSetChanged();
		}
		
		public void toggleSelected(int position) {
			setSelected(position, !isSelected(position));
		}
		
		/**
		 * Sets every row and redraws once per row, so n rows mean n notifyDataSetChanged calls.
		 */
		public void setSelected(boolean isSelected) {
			for (int i = 0; i < getCount(); i ++) {
				setSelected(i, isSelected);
			}
		}
		
		public int getSelectedCount() {
			int result = 0;
			for (int i = 0; i < getCount(); i ++) {
				if (isSelected(i)) {
					result ++;
				}
			}
			
			return result;
		}
		
		/**
		 * A row whose package is already listed is dropped, so the first row seen for a package
		 * stays.
		 */
		public void add(ProcessItem item) {
			if (!pkgs.contains(item.pkgName)) {
				pkgs.add(item.pkgName);
				list.add(item);
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Removes both the package name and the row. A stale, out-of-range position throws before
		 * either list changes; the exception is only logged.
		 */
		public void remove(int position) {
		    try {
                pkgs.remove(getItem(position).pkgName);
                list.remove(position);
                notifyDataSetChanged();
		    } catch(Exception e) {
		        e.printStackTrace();
		    }
		}
		
		public void clear() {
			pkgs.clear();
			list.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ProcessItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through ViewHolder and tags both halves of the row with its position,
		 * so the three shared listeners can find the row.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		    
			ViewHolder holder = null;  
		      
		    if (convertView == null) {  
		        convertView = LayoutInflater.from(getContext())
		        		       .inflate(R.layout.holo_process_item, null);  

		        holder = new ViewHolder();  
		        holder.left_ll = (LinearLayout) convertView.findViewById(R.id.left_ll);
		        holder.right_ll = (LinearLayout) convertView.findViewById(R.id.right_ll);
		        holder.appIcon = (ImageView) convertView.findViewById(R.id.icon);
		        holder.appName = (TextView) convertView.findViewById(R.id.appName);
		        holder.appMemorys = (TextView) convertView.findViewById(R.id.ob_appMemorys);
		        holder.appType = (TextView) convertView.findViewById(R.id.Sys_type);
		        holder.isSelected = (ImageView) convertView.findViewById(R.id.checkBoximage);
		          
		        convertView.setTag(holder);  
		    } 
		    else {  
		        holder = (ViewHolder) convertView.getTag();  
		    }  
		    
		    ProcessItem item = getItem(position);
		          
		    // Holds the item's lock while its fields are copied into the views.
		    synchronized (item) {  
		        if(holder.appName != null){  
		            holder.appName.setText(item.appName);   
		        }  
		        if(holder.appIcon != null){  
		            holder.appIcon.setImageDrawable(item.appIcon);  
		        }
		        if(holder.appMemorys != null){
			    	
				    	String inuse_info_str = 
				    			getString(R.string.ob_eachMemory) + " " + 
				    			FormatUtil.formatSize(getContext(), item.ramUsage);

				    	// The row line reads as the memory label and size, then ", CPU: " with the
				    	// percentage.
				    	String cpu_usage_str = ", CPU: " + FormatUtil.formatPercent(item.cpuUsage) + "% ";

				    	inuse_info_str += cpu_usage_str;
		            holder.appMemorys.setText(inuse_info_str);  
		        }  
		        if(holder.appType != null)
		        	holder.appType.setText(item.appType);
		        
		        if(holder.isSelected != null) {
		        	holder.isSelected.setSelected(item.isSelected);
		        }
		          
		        holder.left_ll.setTag(position);  
		        holder.right_ll.setTag(position);
		        
		        holder.left_ll.setOnClickListener(leftClickListener);  
		        holder.left_ll.setOnLongClickListener(leftLongClickListener); 
		        
		        holder.right_ll.setOnClickListener(rightClickListener);
		    }  
		        
		    return convertView;
		}
		
		/**
		 * Sorts by memory use, largest first, and breaks ties with the locale collator on the app
		 * name: 50 MB sorts before 20 MB, and two 20 MB apps sort alphabetically.
		 */
		public void sort() {
	        Collections.sort(list, new Comparator<ProcessItem>() {
	        	public int compare(ProcessItem p1, ProcessItem p2) {
	        		if(p1.ramUsage < p2.ramUsage) {
	        			return 1;
	        		}
	        		else if(p1.ramUsage > p2.ramUsage) {
	        			return -1;
	        		}
	        		else {
	        		    return Collator.getInstance().compare(p1.appName, p2.appName);
	        		}
	        	}
	        });
	        
			notifyDataSetChanged();
		}

	}
	
	/**
	 * Cached child views of one row, stored in the row's tag so findViewById runs only when a row
	 * is first inflated.
	 */
	private class ViewHolder {  
		LinearLayout left_ll;
		LinearLayout right_ll;
		ImageView appIcon;  
	    TextView appName;  
	    TextView appMemorys;  
	    TextView appType;
	    ImageView isSelected;
	}	
	
}
