// Stand-in for the Facebook SDK's AppEventsLogger: logs the app's activation instead of sending it.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.d("AppEventsLogger", "activateApp " + context.getPackageName());
    }
}
