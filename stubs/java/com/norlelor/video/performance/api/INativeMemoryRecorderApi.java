package com.norlelor.video.performance.api;

/**
 * Stand-in for the host app's API of the NativeDump module, which can't be had here: the call that
 * the host makes on the module it finds.
 */
public interface INativeMemoryRecorderApi {
    void init(int filter_size, int depth, boolean enable_snapshot, boolean enable_record, String path);
}
