package com.power.cleaner;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad SDK's start call. Ads are not part of this build, so starting it only
 * logs the ids it was given.
 */
public class Start {

    private static final String TAG = Start.class.getSimpleName();

    public static void run(Activity activity, String appId) {
        Log.i(TAG, "ads not included, app " + appId);
    }

    public static void run(Activity activity, String appId, String publisherId) {
        Log.i(TAG, "ads not included, app " + appId + ", publisher " + publisherId);
    }
}
