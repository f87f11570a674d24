package com.norlelor.apm2.tracker;

/**
 * Listener of a BaseTracker: gets each new data and the tracker's stop.
 */
public interface ITrackerListenner<T> {
    void onUpdate(T data);

    void onStop();
}
