/*
 * Holds one memory sample filled by MemTracker. String fields stay "-1" until a value is read, the
 * PSS figures are ints, and toString returns the report string built for the sample.
 */
package com.norlelor.apm2.tracker.memory;

public class MemData
{
    public String summaryNative="-1";
    public String summaryJava="-1";
    public String code="-1";
    public String stack="-1";
    public String graphics="-1";
    public String privateOther="-1";
    public String system="-1";
    public String totalSwap="-1";

    public String free="-1";
    public String cached="-1";
    public String swapTotal="-1";
    public String swapFree="-1";

    /**
     * PSS figures copied from Debug.MemoryInfo, which reports them in kilobytes.
     */
    public int dalvikUsed;
    public int nativeUsed;
    public int otherUsed;
    public int totalUsed;

    public String formatStr="";
    public boolean foreground=true;


    @Override
    public String toString()
    {
        return formatStr;
    }
}
