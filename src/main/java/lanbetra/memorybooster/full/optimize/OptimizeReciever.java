/*
 * Handles the broadcasts that drive the booster. The periodic optimize action runs the interval
 * and threshold checks when auto mode is on and no call is active. The status-bar refresh and
 * user-present actions update the RAM notification, and boot runs a startup boost if that is
 * enabled. The interval check relies on the elapsed time from OptimizeCounter and resets it before
 * boosting.
 */
package lanbetra.memorybooster.full.optimize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import lanbetra.memorybooster.full.notify.Notifier;
import lanbetra.memorybooster.full.setting.PreferenceHelper;

import util.it.ICBroadcast;
import util.it.ICThreshold;
import util.it.ICTimeUnit;
import util.os.hardware.RamUtil;

public class OptimizeReciever extends BroadcastReceiver implements ICBroadcast,ICTimeUnit,ICThreshold{
	public static final String TAG=OptimizeReciever.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if("broadcast_optimize".equals(intent.getAction())){
			checkOptimize(context);
		}else if("broadcast_check".equals(intent.getAction())){
            if (!PreferenceHelper.get(context).isAutoMode()) {
                RamUtil.getFreePercent(context);
            }
        }else if ("com.memorybooster.phonecooler.refresh_statusbar".equals(intent.getAction())
                || Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            if(PreferenceHelper.get(context).getNotifyMode()){
                long totalRam= RamUtil.getTotalRam();
                long freeRam=RamUtil.getFreeRam(context);
                long process=RamUtil.getProcessAmount(context);
                Notifier.getInstance(context).update(freeRam,totalRam,process);
            }
        }else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (PreferenceHelper.get(context).getStartupMode()) {
                OptimizeHelper.optimize(context, OptimizeHelper.MODE_STARTUPBOOST);
            }
		}
	}
	
	private void checkOptimize(Context context){
		// Both checks can fire in the same call, so one broadcast may run two boosts.
		if(isAutoMode(context) && isCallIdle(context)){
			checkInterval(context);
			checkThreshold(context);
		}
	}
	
	/**
	 * Maps the stored index to milliseconds, with 0 meaning off (-1); e.g. index 2 gives 1 800 000
	 * ms, and a boost runs once OptimizeCounter reports at least that much time passed.
	 */
	private void checkInterval(Context context){
		long custom_interval = 0;
		switch(getInterval(context)){
		case 0 : custom_interval = -1; break;
		case 1 : custom_interval = 10*60*1000; break;
		case 2 : custom_interval = 30*60*1000; break;
		case 3 : custom_interval = 60*60*1000; break;
		case 4 : custom_interval = 2*60*60*1000; break;
		case 5 : custom_interval = 3*60*60*1000; break;
		default :break;
		}
		if(isTimeSet(custom_interval) && isTimeUp(custom_interval)){
			// Resetting first makes the next interval count from this boost.
			OptimizeCounter.instance().resetCounter();
			OptimizeHelper.optimize(context, OptimizeHelper.AUTOBOOST_INTERVAL);
		}
			
	}
	
	/**
	 * Index 0 turns the check off; 1 to 5 become 5, 10, 15, 25 or 35 percent free RAM, and any
	 * other value is used as the percent itself; e.g. index 3 with 12% free boosts, since 12 < 15.
	 */
	private void checkThreshold(Context context){
        int threshold=getOptimizeThreshold(context);
        switch(threshold){
            case 0: return;
            case 1: threshold = 5;break;
            case 2: threshold = 10;break;
            case 3: threshold = 15;break;
            case 4: threshold = 25;break;
            case 5: threshold = 35;break;
        }
		if(RamUtil.getFreePercent(context) < threshold){
			OptimizeHelper.optimize(context, OptimizeHelper.AUTOBOOST_THRESHOLD);
		}
	}
	
	private boolean isTimeSet(long interval){
		return interval != -1;
	}
	
	private boolean isTimeUp(long interval){
		return interval <= OptimizeCounter.instance().passTime();
	}

	private boolean isAutoMode(Context context){
		return PreferenceHelper.get(context).isAutoMode();
	}
	
	private boolean isCallIdle(Context context){
		TelephonyManager tm = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
		return tm.getCallState() == TelephonyManager.CALL_STATE_IDLE;
	}
	
    private int getInterval(Context context){
        return PreferenceHelper.get(context).getOptimizeInterval();
    }

    private int getOptimizeThreshold(Context context){
        return PreferenceHelper.get(context).getOptimizeThreshold();
    }
}
