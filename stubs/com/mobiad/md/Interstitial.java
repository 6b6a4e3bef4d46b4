package com.mobiad.md;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's full-screen ad. Ads are not part of this build, so every request
 * tells the listener that no ad is available.
 */
public class Interstitial {

    public static final String NO_ADS = "No ad available";

    /**
     * What the SDK reports about an ad request.
     */
    public interface AdsListener {
        void onAdFailed(String message);
    }

    private static AdsListener listener;

    public static void setAdsListener(AdsListener adsListener) {
        listener = adsListener;
    }

    public static void show(Activity activity) {
        if (listener != null) {
            listener.onAdFailed(NO_ADS);
        }
    }
}
