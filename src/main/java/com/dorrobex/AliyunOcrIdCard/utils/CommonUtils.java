/*
 * Debounces repeated clicks by keeping one static timestamp that every caller in the process
 * shares.
 */
package com.dorrobex.AliyunOcrIdCard.utils;

public class CommonUtils {

    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(1000);
    }

    public static boolean isFastClick(long intervalTime) {
        long time = System.currentTimeMillis();

        // A rejected click leaves lastClickTime unchanged, so the window counts from the last
        // accepted click; with 1000 ms, clicks at 0, 600 and 1100 ms give false, true, false.
        if (time - lastClickTime < intervalTime) {
            return true;
        }

        lastClickTime = time;
        return false;
    }
}
