package com.fenrevo.paysdk.util;

import android.util.Log;

public class AppLog {
    /**
     * Public switch: when false, messages are neither formatted nor logged.
     */
    public static boolean enabled = true;

    public static void logDebug(String filename, String str) {
        if (enabled)
            Log.d("MCLog", formatMessage(filename, str));
    }

    public static void logError(String filename, String str) {
        if (enabled)
            Log.e("MCLog", formatMessage(filename, str));
    }

    public static void logWarn(String filename, String str) {
        if (enabled)
            Log.w("MCLog", formatMessage(filename, str));
    }

    /**
     * All output uses the tag "MCLog", e.g. ("Pay", "ok") logs "Pay:ok".
     */
    private static String formatMessage(String filename, String message) {
        StringBuilder str = new StringBuilder();
        str.append(filename).append(":").append(message);
        return str.toString();
    }

}
