/*
 * Implements IFrameTracker with no tracking at all: both support checks return false, and every
 * frame-rate or frozen-rate getter returns -1.
 */
package com.norlelor.apm2.tracker.frame;

public class EmptyFrameTracker implements IFrameTracker
{
    @Override
    public boolean isSupportIMFrameTracker()
    {
        return false;
    }

    @Override
    public boolean isSupportScrollFrameTracker()
    {
        return false;
    }

    @Override
    public float getIMFPS()
    {
        return -1;
    }

    @Override
    public float getScrollFPS()
    {
        return -1;
    }

    @Override
    public float getScrollFrozenRate()
    {
        return -1;
    }
}
