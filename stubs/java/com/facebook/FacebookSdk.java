// Stand-in for the Facebook SDK's FacebookSdk: like the real SDK, which initialises itself when the app starts, it counts as initialised once the app's Application exists.
package com.facebook;

import android.app.ActivityThread;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return ActivityThread.currentApplication() != null;
    }
}
