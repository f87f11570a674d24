package com.norlelor.video.module.icommunication;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host app's module message, which can't be had here: names the module and the
 * action, and comes from a small pool that release returns it to.
 */
public class ModuleBean {
    private static final int MAX_POOL_SIZE = 10;
    private static final List<ModuleBean> sPool = new ArrayList<>();

    private int mModule;
    private int mAction;

    public static ModuleBean obtain(int module, int action) {
        ModuleBean bean;
        synchronized (sPool) {
            bean = sPool.isEmpty() ? new ModuleBean() : sPool.remove(sPool.size() - 1);
        }
        bean.mModule = module;
        bean.mAction = action;
        return bean;
    }

    public static void release(ModuleBean bean) {
        if (bean == null) {
            return;
        }
        bean.mModule = 0;
        bean.mAction = 0;
        synchronized (sPool) {
            if (sPool.size() < MAX_POOL_SIZE && !sPool.contains(bean)) {
                sPool.add(bean);
            }
        }
    }

    public int getModule() {
        return mModule;
    }

    public int getAction() {
        return mAction;
    }
}
