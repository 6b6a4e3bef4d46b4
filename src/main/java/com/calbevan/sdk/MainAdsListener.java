/*
 * Receives failure reports from the Interstitial SDK and shows each message as a short toast over
 * the activity given at construction.
 */
package com.calbevan.sdk;

import android.app.Activity;
import android.widget.Toast;

import com.mobiad.md.Interstitial;

/**
 * Shows what the ad SDK reports as a toast.
 */
public class MainAdsListener implements Interstitial.AdsListener {

    private final Activity activity;

    public MainAdsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailed(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
