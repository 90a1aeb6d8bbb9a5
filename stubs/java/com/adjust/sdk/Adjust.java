// Stand-in for the Adjust SDK's Adjust: logs the configuration and each tracked event instead of sending them.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig sConfig = null;

    public static void onCreate(AdjustConfig config) {
        sConfig = config;
        Log.d(TAG, "onCreate appToken=" + config.appToken + " environment=" + config.environment
                + " secretId=" + config.secretId);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "trackEvent " + event.eventToken
                + (sConfig == null ? " (not created)" : " appToken=" + sConfig.appToken));
    }
}
