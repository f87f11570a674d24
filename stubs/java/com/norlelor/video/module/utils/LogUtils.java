package com.norlelor.video.module.utils;

/**
 * Stand-in for the host app's module log helper, which can't be had here: hands on to the
 * framework's LogUtils.
 */
public class LogUtils {
    public static void e(String tag, Object... msg) {
        com.norlelor.video.lib.framework.core.utils.LogUtils.e(tag, msg);
    }
}
