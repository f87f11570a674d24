/*
 * Base communication module for NativeDump: both entry points first check the bean's module code,
 * then dispatch on its action, and release the bean afterwards. Neither action switch has a case,
 * so getDataFromModule returns null and sendDataToModule does nothing for any bean; the recorder
 * API itself comes from subclasses.
 */
package com.norlelor.video.app.native_dump;

import android.content.Context;

import com.norlelor.video.module.icommunication.BaseCommunication;
import com.norlelor.video.module.icommunication.Callback;
import com.norlelor.video.module.icommunication.ModuleBean;
import com.norlelor.video.module.utils.LogUtils;
import com.norlelor.video.performance.api.INativeMemoryRecorderApi;

public abstract class BaseNativeDumpModule extends BaseCommunication<ModuleBean> implements INativeMemoryRecorderApi {
    protected static final String TAG = "NativeDumpModule";

    protected Context mContext;

    /**
     * Rejects null beans and beans for any other module, so both entry points drop them without
     * error.
     */
    protected boolean checkActionModule(ModuleBean bean) {
        // module code of the NativeDump module
        if (bean != null && bean.getModule() == 1191182336) {
            return true;
        }
        return false;
    }

    @Override
    public String getModuleName() {
        return "NativeDump";
    }

    @Override
    public <V> V getDataFromModule(ModuleBean bean) {
        // The finally block releases the bean on every path, including rejected and failing ones,
        // so callers must not use the bean after this returns.
        try {
            if (!this.checkActionModule(bean)) {
                return null;
            }
            // The unchecked cast hands back whatever getData produced as the caller's type; an
            // exception is logged and turned into null.
            return (V) getData(bean);
        } catch (Exception e) {
            LogUtils.e(TAG, "getDataFromModule# error=", e);
            return null;
        } finally {
            //回收
            ModuleBean.release(bean);
        }
    }

    private Object getData(ModuleBean bean) {
        switch (bean.getAction()) {
            default:
                return null;
        }
    }

    @Override
    public <V> void sendDataToModule(ModuleBean bean, Callback<V> callback) {
        try {
            if (this.checkActionModule(bean)) {
                doAction(bean, callback);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "sendDataToModule# error=", e);
        } finally {
            //回收
            ModuleBean.release(bean);
        }
    }

    /**
     * Same empty dispatch as getData; the callback is never invoked, so a caller waiting on it
     * gets no reply.
     */
    private <V> void doAction(ModuleBean bean, Callback<V> callback) {
        switch (bean.getAction()) {
            default:
                break;
        }
    }
}
