package com.norlelor.video.module.v2.internal;

import com.norlelor.video.module.v2.IModuleProvider;
import com.norlelor.video.module.v2.ModuleManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host app's v2 module center, which can't be had here: keeps the processes each
 * module lives in and the providers of modules, and hands a provided module out only in its
 * processes.
 */
public class ModuleCenter {
    private static final ModuleCenter sInstance = new ModuleCenter();

    private final Map<String, List<String>> mProcessMap = new ConcurrentHashMap<>();
    private final Map<String, IModuleProvider> mProviders = new ConcurrentHashMap<>();

    public static ModuleCenter getInstance() {
        return sInstance;
    }

    public void initModuleProcessMap(String moduleName, List<String> processes) {
        mProcessMap.put(moduleName, processes);
    }

    public void registerModuleProvider(String moduleName, IModuleProvider provider) {
        mProviders.put(moduleName, provider);
    }

    public Object getModule(String moduleName) {
        List<String> processes = mProcessMap.get(moduleName);
        IModuleProvider provider = mProviders.get(moduleName);
        if (provider == null || (processes != null && !processes.contains(ModuleManager.getCurrentProcessName()))) {
            return null;
        }
        return provider.get(moduleName);
    }
}
