/*
 * Shows the splash screen and fills a progress counter from 0 to 100 before opening MainActivity.
 * A Timer fires every 10 ms and posts message 0x01 to a Handler, and the Handler steps the counter
 * and runs one-time setup at fixed values. onDestroy cancels the timer and any queued messages so
 * no tick arrives after the activity is gone.
 */
package lanbetra.memorybooster.full;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.power.cleaner.Start;

import lanbetra.memorybooster.full.notify.Notifier;
import lanbetra.memorybooster.full.whitelist.WhitelistHelper;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    public static final String TAG = SplashActivity.class.getSimpleName();

	private Timer timer;
	private int progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		Start.run(this,"memory_booster");
		initTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		handler.removeMessages(0x01);
	}

	private void initTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(0x01);
			}
		}, 10, 10);
	}

	// timer handler
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
            // Each tick adds 2, so 100 is reached after 50 ticks (about 500 ms), and the tick
            // after that stops the timer and opens MainActivity.
            if (progress < 100) {
                progress += 2;
            }else  if (progress >= 100) {
				// remove finished timer
				handler.removeMessages(0x01);
				timer.cancel();
				// skip to the main screen
				startActivity();
				SplashActivity.this.finish();
			}
            onInitProgress(progress);
		}
	};

	/**
	 * starting the main screen from the splash activity.
	 */
	private void startActivity() {
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// disable return
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true swallows Back so the splash can't be left early; other keys are
			// reported as unhandled.
			return true;
		}
		return false;
	}


    /**
     * Runs one-time initialization steps when the splash progress reaches
     * certain values.
     */
    private void onInitProgress(int progress){
        Log.i(TAG, "MB Enter Progress!!!");
        // Progress only takes even values, so 10 (5th tick) and 30 (15th tick) each run once.
        switch (progress){
            case 10:{
                WhitelistHelper.initWhitelistOrDatabase(SplashActivity.this);
            } break;
            case 30:{
                Notifier.getInstance(SplashActivity.this).checkStatusbar();
            } break;
            default:
                break;
        }
    }
}
