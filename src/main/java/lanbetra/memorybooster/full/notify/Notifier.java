/*
 * Posts the app's notifications: an ongoing status-bar entry that shows the free-memory percentage
 * and the process count, plus dismissible one-off messages. update draws the ongoing entry from
 * the figures passed to it and skips the redraw when the percentage has not changed.
 * checkStatusbar starts a repeating broadcast alarm when the notify-mode preference is on. When it
 * is off, it removes the entry and cancels the alarm. One shared instance holds the application
 * context and the last percentage drawn.
 */
package lanbetra.memorybooster.full.notify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import lanbetra.memorybooster.full.OneKeyActivity;
import lanbetra.memorybooster.full.R;
import lanbetra.memorybooster.full.SplashActivity;
import lanbetra.memorybooster.full.setting.HoloSettingsActivity;
import lanbetra.memorybooster.full.setting.PreferenceHelper;
import lanbetra.memorybooster.full.widget.QuickBoostWidget;

import util.MathUtil;
import util.it.ICBroadcast;
import util.ui.FormatUtil;

public class Notifier implements ICBroadcast
{
	private static final String TAG = Notifier.class.getSimpleName();

	/**
	 * Each id is the fixed hash of its constant's name, so posting again with the same id replaces
	 * the earlier notification of that kind.
	 */
	public static final int ID_STATUSBAR = "ID_STATUSBAR".hashCode();
	public static final int ID_SCHEDUAL_CHECK = "ID_SCHEDUAL_CHECK".hashCode();
	public static final int ID_OPTIMIZE_RESULT = "ID_OPTIMIZE_RESULT".hashCode();
	
	/**
	 * Icon per percentage: index n holds the drawable for n, so the valid indexes run from 0 to
	 * 100.
	 */
	public static final int[] RAM_STATUS = new int[] { R.drawable.notify_0, R.drawable.notify_1, R.drawable.notify_2, R.drawable.notify_3, R.drawable.notify_4, R.drawable.notify_5, R.drawable.notify_6, R.drawable.notify_7, R.drawable.notify_8, R.drawable.notify_9,
			R.drawable.notify_10, R.drawable.notify_11, R.drawable.notify_12, R.drawable.notify_13, R.drawable.notify_14, R.drawable.notify_15, R.drawable.notify_16, R.drawable.notify_17, R.drawable.notify_18, R.drawable.notify_19, R.drawable.notify_20,
			R.drawable.notify_21, R.drawable.notify_22, R.drawable.notify_23, R.drawable.notify_24, R.drawable.notify_25, R.drawable.notify_26, R.drawable.notify_27, R.drawable.notify_28, R.drawable.notify_29, R.drawable.notify_30, R.drawable.notify_31,
			R.drawable.notify_32, R.drawable.notify_33, R.drawable.notify_34, R.drawable.notify_35, R.drawable.notify_36, R.drawable.notify_37, R.drawable.notify_38, R.drawable.notify_39, R.drawable.notify_40, R.drawable.notify_41,
			R.drawable.notify_42, R.drawable.notify_43, R.drawable.notify_44, R.drawable.notify_45, R.drawable.notify_46, R.drawable.notify_47, R.drawable.notify_48, R.drawable.notify_49, R.drawable.notify_50, R.drawable.notify_51,
			R.drawable.notify_52, R.drawable.notify_53, R.drawable.notify_54, R.drawable.notify_55, R.drawable.notify_56, R.drawable.notify_57, R.drawable.notify_58, R.drawable.notify_59, R.drawable.notify_60, R.drawable.notify_61,
			R.drawable.notify_62, R.drawable.notify_63, R.drawable.notify_64, R.drawable.notify_65, R.drawable.notify_66, R.drawable.notify_67, R.drawable.notify_68, R.drawable.notify_69, R.drawable.notify_70, R.drawable.notify_71,
			R.drawable.notify_72, R.drawable.notify_73, R.drawable.notify_74, R.drawable.notify_75, R.drawable.notify_76, R.drawable.notify_77, R.drawable.notify_78, R.drawable.notify_79, R.drawable.notify_80, R.drawable.notify_81,
			R.drawable.notify_82, R.drawable.notify_83, R.drawable.notify_84, R.drawable.notify_85, R.drawable.notify_86, R.drawable.notify_87, R.drawable.notify_88, R.drawable.notify_89, R.drawable.notify_90, R.drawable.notify_91,
			R.drawable.notify_92, R.drawable.notify_93, R.drawable.notify_94, R.drawable.notify_95, R.drawable.notify_96, R.drawable.notify_97, R.drawable.notify_98, R.drawable.notify_99, R.drawable.notify_100 };
	
	private Context context;
	
	private Notifier(Context context){ this.context=context; }
	
	private static Notifier instance;
	/**
	 * Only the application context of the first context passed is kept; later calls ignore their
	 * argument.
	 */
	public static Notifier getInstance(Context context)
	{ 
		if(instance==null)
			instance=new Notifier(context.getApplicationContext());
		return instance;
	}
	
	/**
	 * Looks up the notification service again on every call instead of keeping it.
	 */
	public NotificationManager NM(){return (NotificationManager) context. getSystemService(Context.NOTIFICATION_SERVICE);}
	
	/**
	 * Last percentage drawn. update compares against it to skip unchanged redraws, and
	 * cancelStatusbar sets it back to 0.
	 */
	private int percent;
	public void update(long freemem,long totalmem,long processes)
	{
		try
		{
			// Integer percent free: 512 MB free of 2048 MB gives 51200/2048 = 25, drawn as
			// RAM_STATUS[25]. A totalmem of zero throws here; the catch prints the error and
			// nothing is posted.
			int percent=(int) ((freemem*100)/totalmem);
			// Returns early when the percentage matches the last one drawn, so repeated calls with
			// steady memory post nothing.
			if(percent==this.percent) return;
			this.percent=MathUtil.clamp(0,percent, 100);
			
			String name=context.getString(R.string.app_name_full);
			Log.i(TAG,"name---->"+name);
			
			String free=context.getString(R.string.notifier_free)+ FormatUtil.formatSize(context, freemem),
					runp=context.getString(R.string.notifier_running)+processes,
					text=free+", "+runp; 
			RemoteViews rv=new RemoteViews(context.getPackageName(),R.layout.notification);
			rv.setImageViewResource(R.id.notifier_icon, RAM_STATUS[this.percent]);
			// Tapping the icon area opens the settings screen.
			rv.setOnClickPendingIntent(R.id.notifier_icon_ll, PendingIntent.getActivity(context, 0, new Intent(context, HoloSettingsActivity.class), 0));
			rv.setTextViewText(R.id.notifier_title, name);
			rv.setTextViewText(R.id.notifier_text, text);
			// The boost area opens OneKeyActivity carrying the quick-boost action.
			Intent boostIntent=new Intent(context, OneKeyActivity.class);   
			boostIntent.setAction(QuickBoostWidget.QUICKBOOST);
			rv.setOnClickPendingIntent(R.id.notifier_button_ll, PendingIntent.getActivity(context,0,boostIntent,0));
			Notification n=new Notification(RAM_STATUS[this.percent],name,1);
			// setLatestEventInfo supplies the tap action that opens SplashActivity. Assigning
			// contentView afterwards replaces its standard layout with the custom one.
			n.setLatestEventInfo(context, name, text, PendingIntent.getActivity(context, 0, new Intent(context,SplashActivity.class), 0));
			// FLAG_NO_CLEAR keeps the entry through clear-all, so only cancelStatusbar removes it.
			n.flags=Notification.FLAG_NO_CLEAR;
			n.contentView=rv;
			n.when=1;
			// Below Ice Cream Sandwich the boost button is hidden. The change still takes effect
			// because rv is rendered when notify is called.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				rv.setViewVisibility(R.id.notifier_button_ll, View.GONE);
			}
			NM().notify(ID_STATUSBAR,n);
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	public void startAlarm()
	{
		// The interval grows in 5-minute steps with the refresh setting: setting 0 gives 300000 ms
		// and setting 2 gives 900000 ms. The first broadcast fires at once.
		long interval=(300*1000)*(PreferenceHelper.get(context).getNotifierRefresh()+1); //300s per refresh step
		Intent intent=new Intent("com.memorybooster.phonecooler.refresh_statusbar"); 
		// cancelAlarm uses the same action, request code 0 and flags, so both build a matching
		// PendingIntent and the cancel reaches this alarm.
		PendingIntent pi=PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(), interval, pi);
	}
	
	public void cancelAlarm()
	{
		Intent intent=new Intent("com.memorybooster.phonecooler.refresh_statusbar");
		PendingIntent pi=PendingIntent.getBroadcast(context,	0,intent,0);
		AlarmManager am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}
	
	public void checkStatusbar()
	{
		if (PreferenceHelper.get(context).getNotifyMode()){ startAlarm(); }
		else
		{
			cancelStatusbar();
			cancelAlarm();
		}
	}
	
	public void cancelStatusbar()
	{
		// Resetting percent means the next update with a nonzero percentage redraws instead of
		// being skipped.
		NM().cancel(ID_STATUSBAR); this.percent=0;
	}
	
	public void showSchedual(String title,String text)
	{
		// showSchedual and showOptimize build the same request-code-0 SplashActivity
		// PendingIntent, and FLAG_UPDATE_CURRENT lets them share it.
		PendingIntent pi=PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		showMessage(ID_SCHEDUAL_CHECK,title,text,pi); 
	}
	
	public void cancelSchedual(){NM().cancel(ID_SCHEDUAL_CHECK);}
	
	public void showOptimize(String text)
	{
		PendingIntent pi=PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		String title = context.getString(R.string.app_name_full);
		showMessage(ID_OPTIMIZE_RESULT, title, text, pi);
	}
	
	public void showMessage(int id,String title,String text,PendingIntent pi)
	{
		RemoteViews rv=new RemoteViews(context.getPackageName(),R.layout.notifier_message);
		rv.setTextViewText(R.id.notifier_title, title);
		rv.setTextViewText(R.id.notifier_text, text);
		Notification n=new Notification(R.drawable.app_icon_30x30,text,System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the message when it is tapped. The given id decides which
		// earlier message it replaces.
		n.flags=Notification.FLAG_AUTO_CANCEL;
		n.contentIntent=pi;
		n.contentView=rv;
		NM().notify(id,n);
	}
	
}
