/*
 * Sends every message to android.util.Log under the one tag "MCLog", with the caller's tag folded
 * into the text as "tag:message".
 */
package com.fenrevo.paysdk.util;

import android.util.Log;

public class AppLog {
    /**
     * Public and mutable; setting it to false silences all three levels at once.
     */
    public static boolean enabled = true;

    public static void logDebug(String tag, String message) {
        if (enabled)
            Log.d("MCLog", formatMessage(tag, message));
    }

    public static void logError(String tag, String message) {
        if (enabled)
            Log.e("MCLog", formatMessage(tag, message));
    }

    public static void logWarn(String tag, String message) {
        if (enabled)
            Log.w("MCLog", formatMessage(tag, message));
    }

    private static String formatMessage(String tag, String message) {
        StringBuilder builder = new StringBuilder();
        builder.append(tag).append(":").append(message);
        return builder.toString();
    }

}
