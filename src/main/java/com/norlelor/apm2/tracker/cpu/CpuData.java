package com.norlelor.apm2.tracker.cpu;

import java.io.Serializable;

/**
 * Snapshot for one sampling interval. Every percentage is of total CPU time over that interval,
 * rounded to one decimal, and stays 0 on the first sample or when /proc/stat cannot be read.
 */
public class CpuData implements Serializable{
    private static final long serialVersionUID = -1L;

    public String formatStr;
    public boolean foreground;

    public float cpuUsed;
    public float mainProcessUsed;//the current process
    public float uUsed;// user
    public float nUsed;// nice
    public float sUsed;// system
    public float ioWaitUsed;// io wait
    /**
     * Sum of two separately rounded values, so it can differ from rounding the combined time by
     * 0.1.
     */
    public float irqUsed;// irq +sirq
    public float idleUsed;
    public String mainProcessMaxUsedTName; //the current process used the maximum thread name
    public float mainProcessMaxUsedT; //the current process used the maximum thread
    public float mainProcessMainUsed; //the current process main thread used

    public CpuData(){
        cpuUsed = 0;
        ioWaitUsed = 0;
        irqUsed = 0;
        idleUsed = 0;
        mainProcessUsed = 0;
        uUsed = 0;
        nUsed = 0;
        sUsed = 0;
        mainProcessMaxUsedT = 0;
        mainProcessMainUsed = 0;
        formatStr = "";
        foreground= true;
    }

    @Override
    public String toString() {
        // The report text, which stays "" when no thread showed any usage.
        return formatStr;
    }
}
