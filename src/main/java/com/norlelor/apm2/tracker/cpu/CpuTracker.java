/*
 * Samples CPU use on each generateData call by turning two successive /proc readings into
 * percentages of the total CPU ticks that elapsed between them. The first call only stores a
 * baseline in mPreCpuStatData, mPreProcessTime and mPreThreadMap, and each later call measures
 * against them and then overwrites them. updateThreadInfos refreshes the per-thread map from the
 * task directory, updateInfoStr ranks threads and builds the text report into formatStr, and
 * writeRecord appends that report to a file when recording is enabled.
 */
package com.norlelor.apm2.tracker.cpu;

import android.content.Context;
import android.util.Log;

import com.norlelor.apm2.tracker.BaseTracker;
import com.norlelor.apm2.tracker.FileUtil;
import com.norlelor.video.lib.framework.core.utils.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CpuTracker extends BaseTracker<CpuData> {

    private static final String TAG = "GalaApm.CpuTracker";
    /**
     * Returned by getMinInterval: 8 * 1000 = 8000.
     */
    private static  final int MIN_CPU_UPDATE_INTERVAL = 8 * 1000;
    /**
     * Caps only the rows written to the report; the loop in updateInfoStr may look past it to find
     * the busiest and main thread.
     */
    private static final int MAX_THREAD_INFO_ROWS = 10;

    /**
     * Null until the first generateData call, which makes that reading the baseline.
     */
    private StatData mPreCpuStatData;
    private int mMainPid = -1;
    private String mMainPidStr = "";
    private String mPidStatPath;
    private String mPidTaskPath;

    private String mRecordPath = "";
    private boolean mEnableRecord = false;

    /**
     * Process ticks (utime + stime + cutime + cstime) read at the previous sample.
     */
    private long mPreProcessTime = 0;
    /**
     * Threads from the last sample keyed by tid; each entry's cpuTime is the reading the next
     * sample subtracts from.
     */
    private Map<String, ThreadData> mPreThreadMap = new HashMap<String, ThreadData>();
    /**
     * Sixteen spaces used as padding; appendCpuInfoBuilderAlign pads only when the gap is below
     * this length.
     */
    private static String alignFiller =  "                ";

    /**
     * One decimal, rounded half up, for the per-thread CPU% column.
     */
    private DecimalFormat mDecimalFormater = new DecimalFormat("#0.0");
    protected StringBuilder mInfoStrBuilder = new StringBuilder();

    public CpuTracker(int updateInterval, Context context,
                      boolean enableRecord, String recordFilePath) {
        super(updateInterval, context);

        mMainPid = android.os.Process.myPid();
        mMainPidStr = "" + mMainPid;
        mRecordPath = recordFilePath;
        mEnableRecord = enableRecord;

        mPidStatPath = "/proc/" + mMainPidStr + "/stat";
        mPidTaskPath = "/proc/" + mMainPidStr + "/task";

        mDecimalFormater.setRoundingMode(RoundingMode.HALF_UP);
    }

    @Override
    protected boolean isSupport() {
        // Tracking depends on /proc/stat being readable.
        return CpuUtil.STAT_FILE.canRead();
    }

    @Override
    protected CpuData generateData() {
        // Returned with all zeros, foreground true and empty formatStr when /proc/stat can't be
        // read or on the first call.
        CpuData lastData = new CpuData();
        StatData curTrackData = CpuUtil.getCurStatData();

        if (curTrackData == null) {
            return lastData;
        }

        if (mPreCpuStatData != null) {
            long processTimeSum = CpuUtil.getPidCpuTime(mPidStatPath);
            // Each share is its tick delta * 100 / totalTime, rounded by getUsed; e.g. totalTime
            // 400 and idle delta 300 give cpuUsed (400 - 300) * 100 / 400 = 25.0.
            long totalTime = curTrackData.totalTime - mPreCpuStatData.totalTime;
            long idleTime = curTrackData.idleTime - mPreCpuStatData.idleTime;

            lastData.foreground = mForeground;
            lastData.cpuUsed = CpuUtil.getUsed(
                    (totalTime - idleTime) * 100f / totalTime);
            lastData.uUsed = CpuUtil.getUsed(
                    (curTrackData.uTime - mPreCpuStatData.uTime) * 100f / totalTime);
            lastData.nUsed = CpuUtil.getUsed(
                    (curTrackData.nTime - mPreCpuStatData.nTime) * 100f / totalTime);
            lastData.sUsed = CpuUtil.getUsed(
                    (curTrackData.sTime - mPreCpuStatData.sTime) * 100f / totalTime);
            lastData.ioWaitUsed = CpuUtil.getUsed(
                    (curTrackData.iowaitTime - mPreCpuStatData.iowaitTime) * 100f / totalTime);
            // Hardware and soft irq are rounded separately and then added.
            lastData.irqUsed = CpuUtil.getUsed(
                    (curTrackData.irqTime - mPreCpuStatData.irqTime) * 100f / totalTime)
                    + CpuUtil.getUsed(
                    (curTrackData.sirqTime - mPreCpuStatData.sirqTime) * 100f / totalTime);
            // Process ticks are measured against the ticks of all CPUs together; e.g. a process
            // delta of 40 out of 400 gives 10.0.
            lastData.mainProcessUsed = CpuUtil.getUsed(
                    (processTimeSum - mPreProcessTime) * 100f / totalTime);
            lastData.idleUsed = CpuUtil.getUsed(idleTime * 100f / totalTime);

            // Must run before updateInfoStr, which reads the fresh used values from mPreThreadMap.
            updateThreadInfos(totalTime);
            updateInfoStr(lastData);

            // Copies into the baseline object; curTrackData is a new object on every call, so the
            // baseline from the first call is safe to overwrite.
            mPreCpuStatData.copyValue(curTrackData);
            mPreProcessTime = processTimeSum;
            if (mEnableRecord) {
                writeRecord(lastData.formatStr);
            }
        } else {
            // The first sample becomes the baseline. Process and thread cpuTime values are primed
            // here so that the next interval yields real deltas.
            mPreCpuStatData = curTrackData;
            mPreProcessTime = CpuUtil.getPidCpuTime(mPidStatPath);
            // Passes the cumulative total, so the used values computed here are never reported;
            // only the cpuTime readings matter as the next baseline.
            updateThreadInfos(mPreCpuStatData.totalTime);
        }
        return lastData;
    }

    /**
     * Each entry of the task directory names a thread id. Replacing the map at the end drops
     * threads that have exited. An exception, such as listFiles returning null, ends the update
     * without replacing mPreThreadMap.
     */
    private void updateThreadInfos(long totalTime) {
        try {
            File taskDir = new File(mPidTaskPath);
            File[] threadTaskArr = taskDir.listFiles();
            Map<String, ThreadData> curThreadMap = new HashMap<String, ThreadData>();

            for (int i = 0; i < threadTaskArr.length; i++) {
                String threadName = threadTaskArr[i].getName();

                if (threadName.equals(".") || threadName.equals("..")) {
                    continue;
                }

                fillThreadInfo(mPreThreadMap, curThreadMap, mMainPid, threadName, totalTime);
            }
            // Replacing the contents keeps only the threads seen in this pass.
            mPreThreadMap.clear();
            mPreThreadMap.putAll(curThreadMap);
        } catch (Exception e) {
        }
    }

    /**
     * A known tid reuses its previous ThreadData, so cpuTime still holds the old reading; a new
     * thread starts at cpuTime 0, so its first delta counts all its ticks so far. For example, a
     * previous reading of 120, a current one of 150 and a totalTime of 400 give used 7.5. The
     * thread name is read from comm only when the thread is first seen.
     */
    private void fillThreadInfo(Map<String, ThreadData> preThreadMap,
                                Map<String, ThreadData> curThreadMap,
                                int pid, String tid, long totalTime) {
        long threadTimeSum;
        ThreadData curThreadData;

        threadTimeSum = CpuUtil.getThreadCpuTime(mPidTaskPath + "/" + tid + "/stat");
        if (preThreadMap.containsKey(tid)) {
            curThreadData = preThreadMap.get(tid);
        } else {
            curThreadData = new ThreadData();
            curThreadData.tid = tid;
            curThreadData.pid = pid;
            String threadNameStr=FileUtil.readShortStr(mPidTaskPath + "/" + tid + "/comm");
            curThreadData.threadName = threadNameStr==null?"":threadNameStr;
        }
        long timeInterval = threadTimeSum - curThreadData.cpuTime;
        curThreadData.cpuTime = threadTimeSum;

        // With no elapsed total, used keeps the value from the previous sample.
        if (totalTime > 0) {
            curThreadData.used = CpuUtil.getUsed(timeInterval * 100f / totalTime);
        }
        curThreadMap.put(tid, curThreadData);
    }

    /**
     * Keeps threads with used above 0 and sorts them in descending order. If none remain, it
     * returns early and leaves formatStr empty, mainProcessMaxUsedT and mainProcessMainUsed at 0,
     * and mainProcessMaxUsedTName null.
     */
    private void updateInfoStr(CpuData lastData){
        mInfoStrBuilder.delete(0, mInfoStrBuilder.length());
        List<ThreadData> curThreadList = new ArrayList<ThreadData>();
        ThreadData curThreadData;

        Iterator<String> iterator = mPreThreadMap.keySet().iterator();
        while (iterator.hasNext()) {
            curThreadData = mPreThreadMap.get(iterator.next());
            // filter the utilization rate greater than 0.0
            if (curThreadData.used > 0.0f) {
                curThreadList.add(curThreadData);
            }
        }
        // desc sort by utilization rate
        Collections.sort(curThreadList, new Comparator<ThreadData>() {
            @Override
            public int compare(ThreadData o1, ThreadData o2) {
                if (o1.used > o2.used) {
                    return -1;
                } else if (o1.used < o2.used) {
                    return 1;
                }
                return 0;
            }
        });
        if (curThreadList.size() == 0) {
            LogUtils.e(TAG, "in updateInfoStr->thread info size:0 return");
            return;
        }
        // A timestamp line comes first, then one summary line; USER combines user and nice.
        mInfoStrBuilder.append(mDateFormat.format(System.currentTimeMillis())).append("\n");
        mInfoStrBuilder.append("CPU")
                .append("  ").append(lastData.cpuUsed).append("%")
                .append("   ").append("MainPId")
                .append(" ").append(mMainPidStr)
                .append("   ").append("MainProcessUsed")
                .append(" ").append(lastData.mainProcessUsed).append("%")
                .append("   ").append("IOWAIT")
                .append(" ").append(lastData.ioWaitUsed).append("%")
                .append("   ").append("IRQ")
                .append(" ").append(lastData.irqUsed).append("%")
                .append("   ").append("USER")
                .append(" ").append(lastData.uUsed + lastData.nUsed).append("%")
                .append("   ").append("SYS")
                .append(" ").append(lastData.sUsed).append("%")
                .append("   ").append("IDLE")
                .append(" ").append(lastData.idleUsed).append("%")
                .append(" foreground:").append(lastData.foreground).append("\n");

        // Values longer than their width are appended unpadded, so columns shift. An empty value
        // needs a fill of 16, which is not below alignFiller's length, so it gets no padding.
        int maxULen = 6;
        int maxPLen = 6;
        int maxTNameLen = 16;

        mInfoStrBuilder.append("  ");
        appendCpuInfoBuilderAlign("CPU%", maxULen);
        appendCpuInfoBuilderAlign("TID", maxPLen);
        appendCpuInfoBuilderAlign("TNAME", maxTNameLen);
        mInfoStrBuilder.append("PID").append("\n");

        // Counts every thread visited, not only the rows written.
        int size = 0;
        boolean hasGetProcessMaxT = false;
        boolean hasGetProcessMainT = false;
        for (int i = 0; i < curThreadList.size(); i++) {
            // Stops once both threads are found and all report rows are written.
            if (hasGetProcessMaxT && hasGetProcessMainT && size >= MAX_THREAD_INFO_ROWS) {
                break;
            }
            curThreadData = curThreadList.get(i);
            // fillThreadInfo gives every entry mMainPid, so because the list is sorted, the first
            // entry visited is the process's busiest thread.
            if (!hasGetProcessMaxT && curThreadData.pid == mMainPid) {
                // the main thread's tid equals the process id
                if (mMainPidStr.equals(curThreadData.tid)) {
                    lastData.mainProcessMaxUsedTName = "main";
                } else {
                    lastData.mainProcessMaxUsedTName = curThreadData.threadName;
                }
                lastData.mainProcessMaxUsedT = curThreadData.used;
                hasGetProcessMaxT = true;
            }
            // If the main thread's use was 0, the filter above removed it and mainProcessMainUsed
            // stays 0.
            if (!hasGetProcessMainT && mMainPidStr.equals(curThreadData.tid)) {
                lastData.mainProcessMainUsed = curThreadData.used;
                hasGetProcessMainT = true;
            }
            // Only the top 10 threads are written to the info string
            if (size < MAX_THREAD_INFO_ROWS) {
                mInfoStrBuilder.append("  ");
                appendCpuInfoBuilderAlign(mDecimalFormater.format(curThreadData.used), maxULen);
                appendCpuInfoBuilderAlign(curThreadData.tid, maxPLen);
                appendCpuInfoBuilderAlign(curThreadData.threadName.trim(), maxTNameLen);
                appendCpuInfoBuilderAlign(String.valueOf(curThreadData.pid), maxPLen);

                mInfoStrBuilder.append("\n");
            }
            size ++;
        }
        mInfoStrBuilder.append("\n");
        lastData.formatStr = mInfoStrBuilder.toString();
    }

    /**
     * Appends the value followed by spaces up to defaultLength. For example, "12.5" with a width
     * of 6 gets 2 spaces.
     */
    private void appendCpuInfoBuilderAlign(String value, int defaultLength) {
        int valueLen = value.length();
        mInfoStrBuilder.append(value);
        int fillLen = defaultLength - valueLen;
        if(fillLen  > 0 && fillLen < alignFiller.length() ){
            mInfoStrBuilder.append(alignFiller,0,fillLen);
        }
    }

    /**
     * Appends to mRecordPath and creates the file if it is missing; any failure is logged and the
     * sample is still returned.
     */
    private void writeRecord(String cpuInfoStr) {
        File record = new File(mRecordPath);
        try {
            if (!record.exists()) {
                record.createNewFile();
            }

            try (FileOutputStream fos = new FileOutputStream(record, true)) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));
                writer.write(cpuInfoStr);
                // The writer itself is never closed, so without flush the text would stay in its
                // buffer when try-with-resources closes fos.
                writer.flush();
            }
        } catch (Exception e) {
            Log.d(TAG, "writeRecord " + e.toString());
        }
    }

    @Override
    public int getMinInterval() {
        return MIN_CPU_UPDATE_INTERVAL;
    }

    @Override
    protected String getTAG() {
        return TAG;
    }
}
