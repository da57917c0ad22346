package com.dorrobex.AliyunOcrIdCard.utils;

import android.content.Context;

import com.dorrobex.moduleUtils.Utils;

public class FileUtils {

    private static Context sContext;

    /**
     * Keeps the application context for the fallback of getRootPath; the camera screen calls it
     * before Constant is first read.
     */
    public static void init(Context context) {
        // The application context, so the static field keeps no activity alive.
        sContext = context.getApplicationContext();
    }

    /**
     * External storage when it is mounted, else the app's files directory.
     */
    public static String getRootPath() {
        String sdPath = Utils.getSDPath();
        // An empty SD path takes the fallback, which needs init to have run first.
        return sdPath.isEmpty() ? sContext.getFilesDir().getPath() : sdPath;
    }
}
