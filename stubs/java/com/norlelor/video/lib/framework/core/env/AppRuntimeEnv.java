package com.norlelor.video.lib.framework.core.env;

import android.content.Context;

/**
 * Stand-in for the host app's runtime environment, which can't be had here: holds the application
 * context that the host sets at its start.
 */
public class AppRuntimeEnv {
    private static final AppRuntimeEnv sInstance = new AppRuntimeEnv();

    private volatile Context mApplicationContext;

    public static AppRuntimeEnv get() {
        return sInstance;
    }

    public void setApplicationContext(Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}
