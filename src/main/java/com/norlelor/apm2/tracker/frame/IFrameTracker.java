/*
 * Declares support checks for IM and scroll frame tracking, plus getters for their frame rates and
 * the scroll frozen rate.
 */
package com.norlelor.apm2.tracker.frame;

/**
 * Frame Tracker
 */
public interface IFrameTracker
{
    public boolean isSupportIMFrameTracker();

    public boolean isSupportScrollFrameTracker();

    public float getIMFPS();

    public float getScrollFPS();

    public float getScrollFrozenRate();
}
