package com.norlelor.video.module.utils;

import android.util.Log;

/**
 * Stand-in for the host app's module log helper, which can't be had here: hands on to the
 * framework's LogUtils.
 */
public class LogUtils {
    private static final String TAG = "ModuleLog";

    public static void e(String tag, Object... msg) {
        com.norlelor.video.lib.framework.core.utils.LogUtils.e(tag, msg);
    }

    /** Debug logging is on when android.util.Log lets the module tag log at debug level. */
    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
