/*
 * Offers static logging helpers that forward to LogUtils. The message is run through String.format
 * only when extra arguments are given, so a message containing % with no arguments is passed
 * through unchanged.
 */
package com.norlelor.apm2.util;

import com.norlelor.video.lib.framework.core.utils.LogUtils;

public class ApmLog {
    public static boolean DEBUG = false;

    /**
     * Only static methods are offered, so instances are blocked.
     */
    private ApmLog() {
    }

    /**
     * Logs at LogUtils.i, the same level as i. If the format and arguments do not match,
     * String.format throws to the caller.
     */
    public static void v(String tag, String message, Object... objects) {
        if (objects != null && objects.length != 0) {
            LogUtils.i(tag, String.format(message, objects));
        } else {
            LogUtils.i(tag, message);
        }

    }

    public static void e(String tag, String message, Object... objects) {
        if (objects != null && objects.length != 0) {
            LogUtils.e(tag, String.format(message, objects));
        } else {
            LogUtils.e(tag, message);
        }

    }

    public static void w(String tag, String message, Object... objects) {
        if (objects != null && objects.length != 0) {
            LogUtils.w(tag, String.format(message, objects));
        } else {
            LogUtils.w(tag, message);
        }

    }

    public static void i(String tag, String message, Object... objects) {
        if (objects != null && objects.length != 0) {
            LogUtils.i(tag, String.format(message, objects));
        } else {
            LogUtils.i(tag, message);
        }

    }

    public static void d(String tag, String message, Object... objects) {
        if (objects != null && objects.length != 0) {
            LogUtils.d(tag, String.format(message, objects));
        } else {
            LogUtils.d(tag, message);
        }

    }

    /**
     * Passes the arguments straight to LogUtils.d, with no tag and no formatting.
     */
    public static void dd(Object... objects) {
        LogUtils.d(objects);
    }
}
