package com.norlelor.video.module.v2;

import android.app.Application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host app's v2 module registry, which can't be had here: modules registered by
 * name in this process, and the name of the process the app runs in.
 */
public class ModuleManager {
    private static final Map<String, Object> sModules = new ConcurrentHashMap<>();

    public static void registerModule(String moduleName, Object module) {
        sModules.put(moduleName, module);
    }

    public static Object getModule(String moduleName) {
        return sModules.get(moduleName);
    }

    public static String getCurrentProcessName() {
        return Application.getProcessName();
    }
}
