/*
 * Click listener that, on every tap, asks the Interstitial ad SDK to show a full-screen ad over
 * the activity it was built with.
 */
package com.calbevan.sdk;

import android.app.Activity;
import android.view.View;

import com.mobiad.md.Interstitial;

/**
 * The demo screen's ad button 1: asks for a full-screen ad for the screen.
 */
public class ButtonClickListener1 implements View.OnClickListener {

    private final Activity activity;

    public ButtonClickListener1(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Interstitial.show(activity);
    }
}
