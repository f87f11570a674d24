/*
 * Runs on the shared tracker thread and drives every tracker: what codes 1 to 3 are control
 * messages, and any other what value is a tracker type whose message triggers that tracker's
 * update and reschedules itself. A CPU check repeats every 10 seconds, measuring how much CPU this
 * handler's own thread took since the previous check; above 20 percent it sends a stop message
 * that clears the queue and stops all trackers. Registration goes through a message, so the
 * tracker map is touched only on this thread.
 */
package com.norlelor.apm2.tracker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.norlelor.apm2.tracker.cpu.CpuUtil;
import com.norlelor.apm2.tracker.cpu.StatData;
import com.norlelor.video.lib.framework.core.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 在独立线程中调度各 tracker 的定时更新，并监控本线程的 CPU 占用，超限时停止所有 tracker
 */
public class TrackerHandler extends Handler{
    private static  String TAG = "GalaApm.TrackerHandler";

    private static int MSG_TYPE_CHECK_CPU = 1;
    private static int MSG_STOP_ALL_TRACKER = 2;
    private static int MSG_ADD_TRACKER = 3;

    //key 为 trackerType
    private Map<Integer, BaseTracker> mTrackerMap = new HashMap<Integer, BaseTracker>();
    private Map<Integer, Long> mTrackerLastUpdateTimeMap = new HashMap<Integer, Long>();//各 tracker 上次更新的时间【ms】

    private static int CHECK_CPU_INTERVAL = 10 * 1000;
    private static int MAX_APM_THRAD_CPU_USED = 20;

    public TrackerHandler(final Looper l){
        super(l);
        // The first check only records a baseline and returns 0, so the first real measurement
        // comes 10 seconds later.
        sendEmptyMessage(MSG_TYPE_CHECK_CPU);
    }

    public void addTracker(final int trackerType, final BaseTracker tracker){
        final Message msg = obtainMessage(MSG_ADD_TRACKER);
        msg.arg1 = trackerType;
        msg.obj = tracker;
        sendMessage(msg);
    }


    /**
     * Removing pending messages of this type first keeps a single update chain per tracker; the
     * update still runs only if the minimum interval has passed.
     */
    public void updateTrackerNow(final int trackerType){
        removeMessages(trackerType);
        sendEmptyMessage(trackerType);
    }


    private long mPreThreadTime;
    private StatData mPreCpuStatData;
    private String mThreadStatPath;

    @Override
    public void handleMessage(final Message msg) {
        final int type = msg.what;

        // Built inside handleMessage so myTid is the looper thread's id, pointing the stat path at
        // the thread that runs the trackers.
        if (TextUtils.isEmpty(mThreadStatPath)){
            mThreadStatPath = "/proc/" + android.os.Process.myPid() + "/task/" + android.os.Process.myTid() + "/stat";
        }

        if (type == MSG_STOP_ALL_TRACKER){
            // Clearing all queued messages, including the next CPU check and every scheduled
            // tracker update, ends all rescheduling before the trackers stop.
            removeCallbacksAndMessages(null);
            stopAllTrackers();
            return;
        }

        //check cpu
        if (type == MSG_TYPE_CHECK_CPU){
            final float apmCpuThreadUsed = getApmCpuThread();
            LogUtils.d(TAG, "apm thread used = ", apmCpuThreadUsed, " tracker size = ", mTrackerMap.size());

            for (Map.Entry<Integer, BaseTracker> entry : mTrackerMap.entrySet()) {
                final BaseTracker tracker = entry.getValue();
                LogUtils.i(TAG, tracker.getTAG(), " support = ", tracker.isSupport());
            }

            if (apmCpuThreadUsed > MAX_APM_THRAD_CPU_USED){
                sendEmptyMessage(MSG_STOP_ALL_TRACKER);
            }else{
                sendEmptyMessageDelayed(MSG_TYPE_CHECK_CPU, CHECK_CPU_INTERVAL);//update continue
            }
            return;
        }

        //add tracker
        if (type == MSG_ADD_TRACKER){
            mTrackerMap.put(msg.arg1, (BaseTracker)msg.obj);
            sendEmptyMessage(msg.arg1);
            return;
        }

        //update
        updateTracker(type);
    }

    private void stopAllTrackers(){
        LogUtils.i(TAG, "stopAllTrackers");
        for (Map.Entry<Integer, BaseTracker> entry : mTrackerMap.entrySet()) {
            final BaseTracker tracker = entry.getValue();
            tracker.stop();
        }
    }


    private float getApmCpuThread(){
        float cpu = 0;
        if (null == mPreCpuStatData){
            mPreCpuStatData = CpuUtil.getCurStatData();
            mPreThreadTime = CpuUtil.getThreadCpuTime(mThreadStatPath);
        }else{
            final StatData curData = CpuUtil.getCurStatData();
            if (null != curData){

                final long totalDuring = curData.totalTime - mPreCpuStatData.totalTime;
                final long curThreadTime = CpuUtil.getThreadCpuTime(mThreadStatPath);
                if (totalDuring > 0L){
                    // Integer percentage of thread time over total time between checks, truncated
                    // by long division: 30 thread units over 100 total units gives 30, above the
                    // limit of 20.
                    cpu = (curThreadTime - mPreThreadTime) * 100L / totalDuring;
                }

                mPreThreadTime = curThreadTime;
                mPreCpuStatData.copyValue(curData);
            }
        }
        return cpu;
    }

    private void updateTracker(final int type){
        final BaseTracker tracker = mTrackerMap.get(type);
        if (null != tracker){
            if (!tracker.isSupport()){//may be change in runtime
                return;
            }

                final long interval = tracker.getInterval();
                final long minRefresh = tracker.getMinInterval();
                long lastTime = 0;
                if (mTrackerLastUpdateTimeMap.containsKey(type)){
                    lastTime = mTrackerLastUpdateTimeMap.get(type);
                }

                long now = System.nanoTime() / 1000000;
                // With no recorded time lastTime is 0, so the gap is the raw nanoTime reading in
                // milliseconds; the update is skipped only when less than minRefresh has passed,
                // and the message is rescheduled either way.
                if (now - lastTime > minRefresh){
                    mTrackerLastUpdateTimeMap.remove(type);
                    mTrackerLastUpdateTimeMap.put(type, now);

                    tracker.update();
                }

                now = System.nanoTime() / 1000000;//refresh now
                // during counts from the previous update, not the one just run, so an overdue
                // tracker is brought forward: interval 10000 and during 12000 give delay 8000,
                // while during 25000 gives -5000, raised to minRefresh.
                final long during = now - lastTime;
                long delay;
                if (during > interval) {
                    delay = interval - (during - interval);//已超时，提前下一次更新
                } else {
                    delay = interval;
                }
                if (delay < minRefresh) {
                    delay = minRefresh;
                }
                // Capped at interval, which also wins when minRefresh exceeds interval.
                sendEmptyMessageDelayed(type, delay > interval ? interval : delay);
            }
    }

}
