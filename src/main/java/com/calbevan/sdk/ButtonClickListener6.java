/*
 * Inherits ButtonClickListener1's tap handling unchanged; the constructor only passes the activity
 * up.
 */
package com.calbevan.sdk;

import android.app.Activity;

/**
 * The demo screen's ad button 6: asks for a full-screen ad, as button 1 does.
 */
public class ButtonClickListener6 extends ButtonClickListener1 {

    public ButtonClickListener6(Activity activity) {
        super(activity);
    }
}
