/*
 * Schedules the optimize and check broadcasts with AlarmManager. start repeats one broadcast every
 * five minutes of elapsed time. startRTC and unscheduledCheck repeat the other daily at a
 * wall-clock hour, and stop cancels either by action name. One shared instance keeps the first
 * context it was given.
 */
package lanbetra.memorybooster.full.optimize;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.Random;

import util.it.ICBroadcast;
import util.it.ICTimeUnit;

public class OptimizeAlarm implements ICBroadcast, ICTimeUnit {
	
	public static final String TAG = OptimizeAlarm.class.getSimpleName();
	
	private static OptimizeAlarm _instance;
	
	private Context _context;
	
	// 5 minutes
	private static final long ALARM_INTERVAL = 300000L;
	
	private OptimizeAlarm( Context context ) {
		_context = context;
	}
	
	public static OptimizeAlarm getInstance( Context context ) {
		if ( _instance == null )
			_instance = new OptimizeAlarm(context);
		
		return _instance;
	}
	
	private PendingIntent getIntent(String broadcast) {
		Intent intent = new Intent(broadcast);
		// The PendingIntent is identified by request code 0 and the action alone. So stop with the
		// same action cancels the alarm, and a new schedule for that action replaces the old one.
		PendingIntent pending = PendingIntent.getBroadcast(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		return pending;
	}
	
	public void start() {
		// The first broadcast comes five minutes from now, counted in elapsed realtime so that
		// changes to the wall clock do not shift it.
		long start = SystemClock.elapsedRealtime() + ALARM_INTERVAL;
		
		AlarmManager am = (AlarmManager) _context.getSystemService( Context.ALARM_SERVICE );
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, start, ALARM_INTERVAL, getIntent("broadcast_optimize"));
	}
	
	/**
	 * Schedules a daily check at the given time, starting tomorrow if that time has passed today.
	 */
	public void startRTC( int hour, int minute ){
		long current = System.currentTimeMillis();
		
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, hour);
		start.set(Calendar.MINUTE, minute);
		start.set(Calendar.SECOND, 0);
		// Example: called at 18:30 for 17:00, today's 17:00 has already passed, so the first check
		// is tomorrow at 17:00.
		if(start.getTimeInMillis() - current < 0)
		{
			start.add(Calendar.DATE, 1);
		}
		AlarmManager am = (AlarmManager) _context.getSystemService( Context.ALARM_SERVICE );
		// repeats once a day
		am.setRepeating(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(), AlarmManager.INTERVAL_DAY, getIntent("broadcast_check"));
	}
	
	public void unscheduledCheck()
	{
		Random rand = new Random();
		// nextInt(5) yields 0 to 4, which gives an hour from 16 to 20, at minute 0.
		int hour = rand.nextInt(5) + 16;
		startRTC(hour, 0);
	}
	
	public void stop(String broadcast) {
		
		AlarmManager am = (AlarmManager) _context.getSystemService( Context.ALARM_SERVICE );
		am.cancel(getIntent(broadcast));
	}
}
