/*
 * Runs one memory boost and records it. optimize optionally calls System.gc and clears caches
 * through CacheHelper. It then restarts the packages that are not whitelisted, chosen by the
 * stored security level and by each process's importance, and counts the freed RAM as the change
 * in free memory. An optional static listener hears each step, a notification reports boosts other
 * than quick boosts, and a Boostlog entry plus running totals are saved. All state is static, so
 * the listener, the last-boost time and the kill count are shared by every caller in the process.
 */
package lanbetra.memorybooster.full.optimize;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import lanbetra.memorybooster.full.R;
import lanbetra.memorybooster.full.log.dao.BoostlogDao;
import lanbetra.memorybooster.full.log.data.Boostlog;
import lanbetra.memorybooster.full.notify.Notifier;
import lanbetra.memorybooster.full.setting.PreferenceHelper;
import lanbetra.memorybooster.full.whitelist.WhitelistHelper;

import java.util.List;
import java.util.Random;

import util.os.hardware.RamUtil;
import util.ui.FormatUtil;

public class OptimizeHelper{
	/**
	 * Auto-boost triggers are negative so they never collide with the MODE_ values; both kinds are
	 * passed as the mode byte.
	 */
	public static final byte AUTOBOOST_INTERVAL = -1;
	public static final byte AUTOBOOST_SCREENOFF = -2;
	public static final byte AUTOBOOST_THRESHOLD = -3;
	
	public static final byte MODE_QUICKBOOST = 0;
	public static final byte MODE_AUTOBOOST = 1;
	public static final byte MODE_STARTUPBOOST = 2;
	public static final byte MODE_KILLPROCESS = 3;
	public static final int DEFAULT_DELAY = 30*1000;
	private static final String TAG = OptimizeHelper.class.getSimpleName();
	
	public static long lastTimeMillis;
	public static int numOfKilled;
	/**
	 * Only one listener is held at a time, and each optimize step checks it for null before
	 * calling it.
	 */
	private static IOptimizeListener optimizeListener;
	
	public static final Random random=new Random();
	public static void setOptimizeListener(IOptimizeListener l){
		optimizeListener = l;
	}
	public static void removeOptimizeListener(){
		optimizeListener = null;
	}
	
	/**
	 * Uses the absolute difference, so a clock set backwards also counts; e.g. last at 100 000 and
	 * now 135 000 gives 35 000 > 30 000, so true.
	 */
	public static boolean isTimeUp(){
		long deltaTime = System.currentTimeMillis() - lastTimeMillis;
		return Math.abs(deltaTime) > DEFAULT_DELAY;
	}
	
	public static long getLastTime(){
		return lastTimeMillis;
	}
	public static void setLastTime(long millis){
		lastTimeMillis = millis;
	}
	public static ActivityManager getAM(Context context){
		return (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	public static PackageManager getPM(Context context){
		return context.getPackageManager();
	}
	
	/**
	 * Skips null names and this app's own package, so a boost never restarts itself.
	 */
	private static void restartPackages(Context context, String pkgName){
		if(pkgName != null && !pkgName.equals(context.getPackageName()))
			getAM(context).restartPackage(pkgName);
	}
	
	/**
	 * Quick boosts never notify; other modes do when the preference is on, showing the freed size,
	 * the recovered text and the mode label.
	 */
	public static void notifyResult(Context c,int mode,long released,long t){
		if(PreferenceHelper.get(c).needSendMessage() && mode != MODE_QUICKBOOST){
			String result = FormatUtil.formatSize(c,released)+" "+c.getString(R.string.isRcovered)+" ";
			result += mode2String(c,mode);
			Notifier.getInstance(c).showOptimize(result);
		}
	}

	/**
	 * Returns free RAM after minus before, clamped at zero; e.g. 500 MB before and 620 MB after
	 * returns 120 MB, while 480 MB after returns 0.
	 */
	private static long killProcesses(Context context){
		long r=0l;
		long before = RamUtil.getFreeRam(context);
		// From Lollipop MR1 on, running services are listed instead of app processes, and each is
		// passed as empty, so security levels 0 to 2 all target it.
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			List<ActivityManager.RunningServiceInfo> procList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo process : procList)
			{
				String pkgName = process.service.getPackageName();
					if(!WhitelistHelper.contains(context, pkgName)){
						killStrategy(context, pkgName, RunningAppProcessInfo.IMPORTANCE_EMPTY);
					}
			}
		}
		else
		{
			for(ActivityManager.RunningAppProcessInfo process : getAM(context).getRunningAppProcesses()){
				// A process may host several packages; each non-whitelisted one is handled with
				// that process's importance.
				for(String pkgName : process.pkgList){
					if(!WhitelistHelper.contains(context, pkgName)){
						killStrategy(context, pkgName, process.importance);
					}
				}
			}
		}
		long after = RamUtil.getFreeRam(context);
		if((r = (after - before))<=0)
			r = 0l;
		return r;
	}
	
	/**
	 * The security level sets how wide the boost is: 0 restarts only empty processes, 1 adds
	 * background and service, and 2 also takes visible, perceptible and gone; any other level
	 * restarts nothing.
	 */
	private static void killStrategy(Context context,String pkgName, int importance){
		switch(PreferenceHelper.get(context).getSecurityLevel()){
		case 0:
			switch(importance){
			case RunningAppProcessInfo.IMPORTANCE_EMPTY:
				restartPackages(context, pkgName);
				break;
			}
			break;
		case 1:
			switch(importance){
			case RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
				restartPackages(context, pkgName);
				break;
			case RunningAppProcessInfo.IMPORTANCE_SERVICE:
				restartPackages(context,pkgName);
				break;
			case RunningAppProcessInfo.IMPORTANCE_EMPTY:
				restartPackages(context, pkgName);
				break;
			}
			break;
		case 2:
			switch(importance){
			case RunningAppProcessInfo.IMPORTANCE_VISIBLE:
				restartPackages(context, pkgName);
				break;
			case RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
				restartPackages(context, pkgName);
				break;
			case RunningAppProcessInfo.IMPORTANCE_SERVICE:
				restartPackages(context,pkgName);
				break;
			case RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE:
				restartPackages(context, pkgName);
				break;
			case RunningAppProcessInfo.IMPORTANCE_EMPTY:
				restartPackages(context, pkgName);
				break;
			case RunningAppProcessInfo.IMPORTANCE_GONE:
				restartPackages(context, pkgName);
				break;
			}
			break;
		}
	}
	
	/**
	 * The result holds the start time, the mode and the bytes freed by cache cleaning (0 when
	 * disabled) and by process killing; only the process figure goes to the notification.
	 */
	public static OptimizeResult optimize(Context c,byte mode){
		OptimizeResult result = new OptimizeResult();
		result.time = System.currentTimeMillis();
		result.type = mode;
		//Step 1: garbage collect
		if(PreferenceHelper.get(c).boostWithGc()){
			System.gc();
			// The listener gets -1 because no amount is measured for garbage collection.
			if(optimizeListener != null)
				optimizeListener.onSystemGc(-1);
		}
		//Step 2: clean cache
		if(PreferenceHelper.get(c).boostWithCache()){
			result.cacheReleased = CacheHelper.cleanCache(c);
			if(optimizeListener != null)
				optimizeListener.onCacheClean(result.cacheReleased);
		}
		//Step 3: kill process
		result.processReleased = killProcesses(c);
		if(optimizeListener != null)
			optimizeListener.onKillProcess(result.processReleased);
		//Step 4: notify result
		notifyResult(c, mode, result.processReleased, result.time);
		//Step 5: save result
		saveResult(c, mode, result);
		return result;
	}
	
	/**
	 * Stamps its own time rather than result.time, narrows both sizes to int and writes -1 as the
	 * cache amount; the preference totals get the full long values.
	 */
	private static void saveResult(Context context,byte mode,OptimizeResult result){
		Boostlog log=new Boostlog();
		log.setTime(System.currentTimeMillis());
		log.setMode(mode);
		log.setKillAmount(numOfKilled);
		log.setKillReleased(((int)result.processReleased));
		log.setCacheAmount(-1);
		log.setCacheReleased((int)result.cacheReleased);
		BoostlogDao.update(context, log);
		PreferenceHelper.get(context).addLogTotalReleased(result.processReleased, result.cacheReleased);
	}
	
	/**
	 * Falls back to the quick-boost label for any unmatched mode, such as MODE_AUTOBOOST or
	 * MODE_KILLPROCESS.
	 */
	public static String mode2String(Context context,int mode){
		String result = context.getString(R.string.quickBoost);
		if(mode == MODE_STARTUPBOOST)
			result = context.getString(R.string.startupBoost);
		else if(mode == MODE_QUICKBOOST)
			result = context.getString(R.string.quickBoost);
		else if(mode == AUTOBOOST_INTERVAL)
			result = context.getString(R.string.log_boosttype_interval);
		else if(mode == AUTOBOOST_THRESHOLD)
			result = context.getString(R.string.log_boosttype_threshold);
		else if(mode == AUTOBOOST_SCREENOFF)
			result = context.getString(R.string.log_boosttype_screenoff);
		return result;
	}
}
