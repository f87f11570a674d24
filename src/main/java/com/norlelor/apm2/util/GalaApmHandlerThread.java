package com.norlelor.apm2.util;

import android.os.HandlerThread;

/**
 * The GalaApm thread that the apm2 classes share for their background work.
 */
public class GalaApmHandlerThread {
    private static HandlerThread sDefaultHandlerThread;

    public static synchronized HandlerThread getDefaultHandlerThread() {
        if (sDefaultHandlerThread == null) {
            sDefaultHandlerThread = new HandlerThread("GalaApm");
            sDefaultHandlerThread.start();
        }
        return sDefaultHandlerThread;
    }
}
