/*
 * Adds nothing to ButtonClickListener1, so a tap shows an interstitial over the given activity.
 */
package com.calbevan.sdk;

import android.app.Activity;

/**
 * The demo screen's ad button 5: asks for a full-screen ad, as button 1 does.
 */
public class ButtonClickListener5 extends ButtonClickListener1 {

    public ButtonClickListener5(Activity activity) {
        super(activity);
    }
}
