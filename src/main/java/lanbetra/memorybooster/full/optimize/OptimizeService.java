/*
 * Keeps auto boosting running. When auto mode is on it starts OptimizeAlarm and listens for the
 * screen turning off; otherwise it stops at once. Screen-off boosts run only when that preference
 * is on and no call is active.
 */
package lanbetra.memorybooster.full.optimize;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import lanbetra.memorybooster.full.setting.PreferenceHelper;

import util.it.ICBroadcast;

public class OptimizeService extends Service implements ICBroadcast{
	public static final String TAG=OptimizeService.class.getSimpleName();
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after it is killed.
		return START_STICKY_COMPATIBILITY;
	}
	@Override
	public void onCreate(){
		super.onCreate();
		if(!PreferenceHelper.get(this).isAutoMode())
			stopSelf();
		else{
			OptimizeAlarm.getInstance(this).start();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(br, filter);
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        OptimizeAlarm.getInstance(this).stop("broadcast_optimize");
        // The receiver is registered only in auto mode, so unregistering can throw when the
        // service stopped itself in onCreate; that exception is ignored.
        try{
            unregisterReceiver(br);
        }catch(Exception e){}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private boolean onScreenOffMode(){
		return PreferenceHelper.get(this).isScreenOffOptimize();
	}
	
	private BroadcastReceiver br = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(onScreenOffMode()){
				TelephonyManager tele=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				if(tele.getCallState() == TelephonyManager.CALL_STATE_IDLE && 
						intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
					OptimizeHelper.optimize(OptimizeService.this, OptimizeHelper.AUTOBOOST_SCREENOFF);
				}
			}
		}
		
	};
	
}
