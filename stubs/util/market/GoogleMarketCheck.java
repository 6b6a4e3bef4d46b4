/*
 * Reports each check synchronously through the observer passed to getInstance.
 */
package util.market;

import android.app.Activity;

/**
 * Stand-in for the market licence check, whose licence server can't be had here. It never
 * allows: every check tells its observer checkAllow(false).
 */
public class GoogleMarketCheck {

    private final CheckAllowObserver observer;

    private GoogleMarketCheck(CheckAllowObserver observer) {
        this.observer = observer;
    }

    public static GoogleMarketCheck getInstance(Activity activity, CheckAllowObserver observer) {
        return new GoogleMarketCheck(observer);
    }

    public void startMarketCheck(boolean showDialog) {
        observer.checkAllow(false);
    }
}
