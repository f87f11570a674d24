package com.norlelor.video.lib.framework.core.utils;

import android.util.Log;

/**
 * Stand-in for the host app's log helper, which can't be had here: joins the parts of a message and
 * writes them to android.util.Log at the level asked for.
 */
public class LogUtils {
    private static final String DEFAULT_TAG = "LogUtils";

    public static void d(String tag, Object... msg) {
        Log.d(tag, join(msg));
    }

    public static void d(Object... msg) {
        Log.d(DEFAULT_TAG, join(msg));
    }

    public static void i(String tag, Object... msg) {
        Log.i(tag, join(msg));
    }

    public static void w(String tag, Object... msg) {
        Log.w(tag, join(msg));
    }

    public static void e(String tag, Object... msg) {
        Log.e(tag, join(msg));
    }

    private static String join(Object... msg) {
        StringBuilder builder = new StringBuilder();
        if (msg != null) {
            for (Object part : msg) {
                builder.append(part);
            }
        }
        return builder.toString();
    }
}
