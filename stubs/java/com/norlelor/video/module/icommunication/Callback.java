package com.norlelor.video.module.icommunication;

/**
 * Stand-in for the host app's module callback type, which can't be had here. The NativeDump module
 * takes it and calls none of its members.
 */
public interface Callback<V> {
}
