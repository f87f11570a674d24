/*
 * Base for periodic data collectors: a subclass supplies generateData, isSupport, getTAG and
 * getMinInterval, and all instances share one static HandlerThread and TrackerHandler that the
 * first constructor creates. Construction registers the tracker with the handler under a unique
 * type number, the handler then calls update on its own thread at the interval from getInterval,
 * and update stores the newest value, keeps the last five in a rolling cache and notifies
 * listeners. setForeground switches between the configured foreground interval and a fixed
 * two-minute background one, and stop notifies listeners, quits the shared thread and clears this
 * tracker's state.
 */
package com.norlelor.apm2.tracker;

import android.content.Context;
import android.os.HandlerThread;

import com.norlelor.video.lib.framework.core.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 周期性采集数据的 tracker 基类，子类负责生成数据，由 TrackerHandler 在独立线程中调度更新
 * @param <T> 采集的数据类型
 */
public abstract class BaseTracker<T> {
    private final static int MAX_CACHE_SIZE = 5;
    private final static String THREAD_NAME = "apm_tracker";
    protected boolean mForeground = true;
    protected SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    protected static HandlerThread sHandlerThread;
    protected static TrackerHandler sTrackerHandler;
    /**
     * Starts at 1000 so tracker types, which TrackerHandler also uses as message what codes, stay
     * clear of its control codes 1 to 3.
     */
    protected static AtomicInteger sTrackerType = new AtomicInteger(1000);
    private int mTrackerType;

    protected Context mContext;
    private T mLastData;

    protected List<ITrackerListenner> mListenerList = new ArrayList<ITrackerListenner>();
    private List<T> mLastInfos = new ArrayList<T>();

    private int mInterval;//当前更新间隔【ms】

    private int mForegroundInterval = 10 * 1000;//前台更新间隔【ms】

    //后台更新间隔【ms】
    private final int mBackgroundInterval = 120000;

    public BaseTracker(final int foregroundInterval, final Context context){
        this.mForegroundInterval = foregroundInterval;
        mInterval = foregroundInterval;
        mContext = context;
        // The thread and handler are made only while null, so later trackers reuse them; once stop
        // nulls them, the next construction builds fresh ones.
        if (null == sHandlerThread){
            sHandlerThread = new HandlerThread(THREAD_NAME);
            sHandlerThread.start();
        }
        if (null == sTrackerHandler){
            sTrackerHandler = new TrackerHandler(sHandlerThread.getLooper());
        }

        mTrackerType = sTrackerType.getAndIncrement();
        sTrackerHandler.addTracker(mTrackerType, this);
    }

    public T getData(){
        return mLastData;
    }

    /**
     * Returns a new list with up to the five latest values, oldest first, so callers cannot alter
     * the cache.
     */
    public List<T> getDatas(){
        final List<T> ret = new ArrayList<T>();
        LogUtils.d(getTAG(), "getDatas mLastInfos.size = ", mLastInfos.size(), " new list size = ", ret.size());
        ret.addAll(mLastInfos);
        return ret;
    }

    public void registerUpdateListener(final ITrackerListenner listenner){
        if (null != listenner){
            if (!mListenerList.contains(listenner)){
                mListenerList.add(listenner);
            }
        }
    }

    public void unregisterUpdateListener(final ITrackerListenner listenner){
        if (null != listenner){
            mListenerList.remove(listenner);
        }
    }

    /**
     * 生成新数据，缓存并通知监听者
     */
    public void update(){
        final long left = System.currentTimeMillis();
        mLastData = generateData();
        LogUtils.i(getTAG(), "onDataUpdate " + mLastData);
        addToList(mLastData);
        notifyUpdate(mLastData);

        final long right = System.currentTimeMillis();
        LogUtils.d(getTAG(), "onDataUpdate used " + (right - left));
    }

    public void stop(){
        LogUtils.d(getTAG(), "stop");
        notifyStop();

        if (null != sHandlerThread){
            sHandlerThread.quit();
            sHandlerThread = null;
        }
        if (null != sTrackerHandler){
            sTrackerHandler = null;
        }
        mLastData = null;
        mLastInfos.clear();
        mListenerList.clear();
    }

    private void notifyUpdate(final T data){
        for (int i = 0; i < mListenerList.size(); i++){
            mListenerList.get(i).onUpdate(data);
        }
    }

    private void notifyStop(){
        for (int i = 0; i < mListenerList.size(); i++){
            mListenerList.get(i).onStop();
        }
    }

    /**
     * Once five entries are held, index 0 (the oldest) is removed before the add, so the count
     * stays at 5.
     */
    private void addToList(final T data){
        final int size = mLastInfos.size();
        if (size >= MAX_CACHE_SIZE){
            mLastInfos.remove(0);
        }
        mLastInfos.add(data);
        LogUtils.d(getTAG(), "addToList mLastInfos.size = ", mLastInfos.size());
    }

    protected  abstract String getTAG();

    public int getInterval(){
        return mInterval;
    }

    /**
     * @return 两次更新之间的最小间隔【ms】
     */
    public abstract int getMinInterval();

    public void setForeground(boolean isForeground){
        LogUtils.d(getTAG(), "setForeground cur = ", mForeground, " tar = ", isForeground);
        // XOR is true only when the requested state differs, so repeated calls with the same state
        // change nothing.
        if (mForeground ^ isForeground){
            mForeground = isForeground;
            mInterval = mForeground ? mForegroundInterval : mBackgroundInterval;

            // Returning to the foreground requests an immediate update instead of waiting out the
            // background delay; going to the background takes effect when the handler next reads
            // getInterval.
            if (mForeground && null != sTrackerHandler){
                sTrackerHandler.updateTrackerNow(mTrackerType);
            }
        }
    }

    protected abstract T generateData();
    protected abstract boolean isSupport();
}
