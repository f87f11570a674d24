package com.norlelor.video.module.icommunication;

/**
 * Stand-in for the host app's module base class, which can't be had here: a module that the host
 * reaches by name and exchanges beans with.
 */
public abstract class BaseCommunication<T> {
    public abstract String getModuleName();

    public abstract <V> V getDataFromModule(T bean);

    public abstract <V> void sendDataToModule(T bean, Callback<V> callback);
}
