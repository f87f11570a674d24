/*
 * Application subclass that only calls the base onCreate and adds no setup.
 */
package com.norlelor.video.app.native_dump;

import android.app.Application;

public class NativeDumpApplcation extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
