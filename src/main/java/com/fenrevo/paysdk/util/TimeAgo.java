/*
 * Formats the gap between two times given in seconds as a short Chinese "ago" label, showing the
 * largest non-zero unit and at most one smaller unit.
 */
package com.fenrevo.paysdk.util;

public class TimeAgo {

    // Both times are in seconds
    public static String formatTimeAgo(long currentTime, long pastTime) {
        String result;
        // abs makes the order of the two arguments irrelevant.
        long diff = Math.abs(currentTime - pastTime);
        long day = diff / (60 * 60 * 24);
        // Example: a 3725-second gap splits into 1 hour, 2 minutes and 5 seconds and prints
        // 1小时2分前; seconds are dropped once hours are shown, and a zero gap gives 刚刚.
        long hour = diff / (60 * 60) - (day * 24);
        long min = diff / 60 - (day * 24 * 60) - (hour * 60);
        long seconds = diff - (day * 24 * 60 * 60) - (hour * 60 * 60) - (min * 60);

        if (day > 0) {
            result = day + "天";
            result = result + "前";
        } else if (hour > 0) {
            result = hour + "小时";
            if (min > 0) {
                result = result + min + "分";
            }
            result = result + "前";
        } else if (min > 0) {
            result = min + "分";
            if (seconds > 0) {
                result = result + seconds + "秒";
            }
            result = result + "前";
        } else if (seconds > 0) {
            result = seconds + "秒前";
        } else {
            result = "刚刚";
        }
        return result;
    }
}
