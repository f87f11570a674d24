/*
 * Samples process and system memory whenever the base tracker asks for data. Each sample is a
 * MemData holding PSS figures from Debug, per-category summary stats on Android M and later, and
 * free, cached and swap lines from /proc/meminfo. Total RAM, VM max heap, swap and zram sizes,
 * low-memory-killer thresholds and zone watermarks are read once in the constructor and kept as
 * strings defaulting to "-1". generateData fills the sample, then formats it together with those
 * fixed values and the foreground flag into one multi-line report string.
 */
package com.norlelor.apm2.tracker.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import com.norlelor.apm2.tracker.BaseTracker;
import com.norlelor.apm2.tracker.FileUtil;

import java.lang.reflect.Method;
import java.util.List;

public class MemTracker extends BaseTracker<MemData>
{
    private static final String TAG = "GalaApm.MemTracker";
    /**
     * Returned by getMinInterval; 8 * 1000 = 8000.
     */
    private static final int MIN_MEM_UPDATE_INTERVAL = 8 * 1000;
    /**
     * Template with 27 placeholders; formatInfoStr must pass its arguments in exactly this order,
     * so adding a field means changing both places together.
     */
    private final String mPrintStr;
    private String mZRAM = "-1";
    private String mSwap = "-1";
    private String mVMMaxMem = "-1";
    private String mMinFreeMax = "-1";
    private String mMinFreeMin = "-1";
    private String mZoneInfoMin = "-1";
    private String mZoneInfoLow = "-1";
    private String mZoneInfoHigh = "-1";
    private String mMemTotal = "-1";

    public MemTracker(int updateInterval, Context context) {
        super(updateInterval, context);
        mPrintStr = "%s \n" +
                "    proc_total:%d,proc_native:%d,dalvik:%d,other:%d\n" +
                "    sys_mem_toal:%s,sys_mem_free:%s,sys_mem_cached:%s,sys_swap_total:%s,sys_swap_free:%s,vm_total:%s\n" +
                "    summary_native:%s,summary_java:%s,summary_system:%s,code:%s,gfx:%s,stack:%s,private_other:%s,summary_total_swap:%s\n" +
                "    sys_zram:%s,sys_swap%s,lmk_min:%s,lmk_max:%s,zone_info_min:%s,zone_info_low:%s,zone_info_high:%s,fore_ground:%b";
        // maxMemory is in bytes, so dividing by 1024 gives kilobytes, e.g. 536870912 / 1024 =
        // "524288".
        mVMMaxMem = Runtime.getRuntime().maxMemory() / 1024 + "";
        // The init calls run only here, so the values they store stay fixed for the tracker's
        // lifetime; any source that cannot be read leaves "-1".
        initMemTotal();
        initSwapAndZRam();
        initLMKThreshold();
        initZoneInfoWaterMark();
    }

    @Override
    protected MemData generateData()
    {
        MemData memData = new MemData();
        memData.foreground = mForeground;
        // Both fill steps must finish before formatInfoStr, which reads every field they set.
        fillDebugMemInfo(memData);
        fillProcMemInfo(memData);
        formatInfoStr(memData);

        return memData;
    }

    private void fillDebugMemInfo(MemData memData) {
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        memData.dalvikUsed = memInfo.dalvikPss;
        memData.nativeUsed = memInfo.nativePss;
        memData.otherUsed = memInfo.otherPss;
        memData.totalUsed = memInfo.getTotalPss();
        // getMemoryStat exists only from API 23, so on older versions the summary fields keep
        // "-1".
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            memData.summaryJava = memInfo.getMemoryStat("summary.java-heap");
            memData.summaryNative = memInfo.getMemoryStat("summary.native-heap");
            memData.code = memInfo.getMemoryStat("summary.code");
            memData.stack = memInfo.getMemoryStat("summary.stack");
            memData.graphics = memInfo.getMemoryStat("summary.graphics");
            memData.privateOther = memInfo.getMemoryStat("summary.private-other");
            memData.system = memInfo.getMemoryStat("summary.system");
            memData.totalSwap = memInfo.getMemoryStat("summary.total-swap");
        }
    }

    private void fillProcMemInfo(MemData memData) {
        // A meminfo line looks like "MemFree:   123456 kB"; splitting on whitespace gives
        // ["MemFree:", "123456", "kB"], so index 1 is the number. If the file cannot be read, all
        // four fields keep "-1".
        List<String> list = FileUtil.readLines("/proc/meminfo", Integer.MAX_VALUE);
        if (list != null) {
            String tempStr;
            for (int i = 0; i < list.size(); i++) {
                tempStr = list.get(i);
                if (tempStr.startsWith("MemFree")) {
                    memData.free = getSplit(tempStr, "\\s+", 1, "-1");
                }
                if (tempStr.startsWith("Cached")) {
                    memData.cached = getSplit(tempStr, "\\s+", 1, "-1");
                }
                if (tempStr.startsWith("SwapTotal")) {
                    memData.swapTotal = getSplit(tempStr, "\\s+", 1, "-1");
                }
                if (tempStr.startsWith("SwapFree")) {
                    memData.swapFree = getSplit(tempStr, "\\s+", 1, "-1");
                }
            }
        }
    }

    private void formatInfoStr(MemData memData) {
        // The first argument is the current time formatted by mDateFormat. Any formatting error
        // leaves an empty report instead of throwing out of generateData.
        try {
            memData.formatStr = String.format(mPrintStr,
                    mDateFormat.format(System.currentTimeMillis()),
                    memData.totalUsed, memData.nativeUsed, memData.dalvikUsed, memData.otherUsed,
                    mMemTotal, memData.free, memData.cached, memData.swapTotal, memData.swapFree,
                    mVMMaxMem, memData.summaryNative, memData.summaryJava, memData.system,
                    memData.code, memData.graphics, memData.stack, memData.privateOther,
                    memData.totalSwap, mZRAM, mSwap, mMinFreeMin, mMinFreeMax, mZoneInfoMin,
                    mZoneInfoLow, mZoneInfoHigh, mForeground);
        } catch (Exception ex) {
            memData.formatStr = "";
        }
    }

    private void initMemTotal() {
        try {
            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(outInfo);
            // totalMem is in bytes; dividing by 1024 gives kilobytes to match the other values. On
            // any failure mMemTotal stays "-1".
            mMemTotal = outInfo.totalMem / 1024 + "";
        } catch (Exception e) {
        }
    }

    private void initSwapAndZRam()
    {
        // After the header line containing "Filename", each row reads like "/dev/block/zram0
        // partition 524284 0 -2", so index 2 of the whitespace split is the size ("524284"). A
        // zram row sets mZRAM and any other row sets mSwap; with several rows of one kind, the
        // last one wins.
        List<String> swaps = FileUtil.readLines("/proc/swaps", Integer.MAX_VALUE);
        if(swaps!=null)
        {
            String tmp;
            for(int i=0;i<swaps.size();i++)
            {
                tmp = swaps.get(i);
                if(!tmp.contains("Filename"))
                {
                    if(tmp.contains("zram"))
                    {
                        mZRAM = getSplit(tmp, "\\s+", 2, "-1");
                    }else {
                        mSwap = getSplit(tmp, "\\s+", 2, "-1");
                    }

                }
            }
        }
    }

    private void initLMKThreshold() {
        // Above API 28 the levels come from the sys.lmk.minfree_levels system property, read
        // through reflection on the hidden SystemProperties class.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // reflect to get sys.lmk.minfree_levels
            try {
                Class cls = Class.forName("android.os.SystemProperties");
                Method get = cls.getMethod("get",String.class);
                // get is static, so the receiver argument is ignored; an unset property comes back
                // empty and is skipped.
                String minfree = (String)get.invoke(cls,"sys.lmk.minfree_levels");
                if(!TextUtils.isEmpty(minfree)) {
                    String[] minfrees = minfree.split(",");
                    // Each entry reads "value:adj", and the part before the colon is taken from
                    // entries 0 and 5. For example, "18432:0" gives 18432 * 4 = "73728". With
                    // fewer than six entries the code throws before assigning, so both values keep
                    // "-1".
                    int level1 = Integer.parseInt(minfrees[0].substring(0, minfrees[0].indexOf(":")));
                    int level6 = Integer.parseInt(minfrees[5].substring(0, minfrees[5].indexOf(":")));
                    mMinFreeMin = level1 * 4 + "";
                    mMinFreeMax = level6 * 4 + "";
                }
            }catch (Exception ex) {
            }
        } else {
            // read the lowmemorykiller minfree parameter file
            String minfree = FileUtil.readShortStr("/sys/module/lowmemorykiller/parameters/minfree");
            // Entries 0 and 5 of the comma list are trimmed, parsed and multiplied by 4, the same
            // as above (e.g. 18432 gives "73728"). Too few entries or a non-number leaves both
            // values at "-1".
            if(!TextUtils.isEmpty(minfree)) {
                try {
                    String[] minfrees = minfree.split(",");
                    int level1 = Integer.parseInt(minfrees[0].trim());
                    int level6 = Integer.parseInt(minfrees[5].trim());
                    mMinFreeMin = level1 * 4 + "";
                    mMinFreeMax = level6 * 4 + "";
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Returns the piece at index, or defValue when there are too few pieces or splitting throws. A
     * line with leading whitespace would produce an empty first piece and shift every index, so
     * callers rely on lines that start with a token.
     */
    private String getSplit(String source, String regex, int index, String defValue) {
        try {
            String[] sources = source.split(regex);
            if (sources != null && sources.length > index) {
                return sources[index];
            }
        } catch (Exception ex) {
        }
        return defValue;
    }

    private void initZoneInfoWaterMark() {
        // Keeps the first value found for each of min, low and high and returns once all three are
        // set, so only the earliest matching lines are used. Any line merely containing the word
        // counts.
        List<String> zones = FileUtil.readLines("/proc/zoneinfo", Integer.MAX_VALUE);
        if (zones != null) {
            String line;
            for (int i = 0; i < zones.size(); i++) {
                // "-1" means not found yet; because a parse failure also returns "-1", a later
                // matching line gets another try.
                if(TextUtils.equals(mZoneInfoMin, "-1") || TextUtils.equals(mZoneInfoLow, "-1")
                        || TextUtils.equals(mZoneInfoHigh, "-1")) {
                    line = zones.get(i);
                    if(line.contains("min") && TextUtils.equals(mZoneInfoMin, "-1")) {
                        mZoneInfoMin = getZoneWaterMarkValue(line);
                    }
                    if (line.contains("low") && TextUtils.equals(mZoneInfoLow, "-1")) {
                        mZoneInfoLow =getZoneWaterMarkValue(line);
                    }
                    if (line.contains("high") && TextUtils.equals(mZoneInfoHigh, "-1")) {
                        mZoneInfoHigh = getZoneWaterMarkValue(line);
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * For example, "        min      1234" is trimmed and split, and index 1 parses to "1234". A
     * missing second token or a non-number gives "-1", and parsing drops leading zeros, so "0123"
     * becomes "123".
     */
    private String getZoneWaterMarkValue(String line) {
        String zoneWaterMarkValue = "-1";
        try {
            line = line.trim();
            String[] minLevel = line.split("\\s+");
            Integer level = Integer.parseInt(minLevel[1]);
            zoneWaterMarkValue =  level + "";
        } catch (Exception e) {
            zoneWaterMarkValue = "-1";
        }
        return zoneWaterMarkValue;
    }

    @Override
    protected String getTAG()
    {
        return TAG;
    }

    @Override
    protected boolean isSupport()
    {
        // Memory sampling depends on no device feature, so it is always reported as supported.
        return true;
    }

    @Override
    public int getMinInterval()
    {
        return MIN_MEM_UPDATE_INTERVAL;
    }

    /**
     * These getters return the values read once in the constructor; each is "-1" when its source
     * could not be read.
     */
    public String getZRAM() {
        return mZRAM;
    }

    public String getSwap() {
        return mSwap;
    }

    public String getVMMaxMem() {
        return mVMMaxMem;
    }

    public String getMinFreeMax() {
        return mMinFreeMax;
    }

    public String getMinFreeMin() {
        return mMinFreeMin;
    }

    public String getZoneInfoMin() {
        return mZoneInfoMin;
    }

    public String getZoneInfoLow() {
        return mZoneInfoLow;
    }

    public String getZoneInfoHigh() {
        return mZoneInfoHigh;
    }
}
