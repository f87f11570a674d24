package com.norlelor.video.module.icommunication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host app's module registry, which can't be had here: modules registered by name
 * and looked up by that name.
 */
public class ModuleManager {
    private static final ModuleManager sInstance = new ModuleManager();

    private final Map<String, BaseCommunication<?>> mModules = new ConcurrentHashMap<>();

    public static ModuleManager getInstance() {
        return sInstance;
    }

    public void registerModule(String moduleName, BaseCommunication<?> module) {
        mModules.put(moduleName, module);
    }

    public BaseCommunication<?> getModule(String moduleName) {
        return mModules.get(moduleName);
    }
}
