/*
 * Has no layout of its own. onCreate starts the check with this activity as the observer.
 * checkAllow is called back with the answer, then either stores the registration or opens
 * RegisterActivity, and finishes.
 */
package util.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import lanbetra.memorybooster.full.RegisterActivity;
import lanbetra.memorybooster.full.setting.PreferenceHelper;

/**
 * Runs the market licence check: an allowed app is marked registered, a refused one opens the
 * register screen. It finishes once the check has answered.
 */
public class MarketCheckActivity extends Activity implements CheckAllowObserver {

    public static final String TAG = MarketCheckActivity.class.getSimpleName();

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so it can be started from a non-Activity Context, such as a
     * service.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MarketCheckActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleMarketCheck.getInstance(this, this).startMarketCheck(true);
    }

    @Override
    public void checkAllow(boolean isAllowed) {
        if (isAllowed) {
            PreferenceHelper.get(this).setRegistered(true);
        } else {
            startActivity(new Intent(this, RegisterActivity.class));
        }
        // Finishes in both cases, so this screen never stays in the back stack.
        finish();
    }
}
