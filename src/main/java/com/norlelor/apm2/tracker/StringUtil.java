/*
 * Whitespace splitting and long parsing that return null or -1 instead of throwing on empty or bad
 * input.
 */
package com.norlelor.apm2.tracker;

import android.text.TextUtils;
import android.util.Log;

public class StringUtil {
    // 按空白字符分割字符串
    public static String[] getSplitStrings(String line){
        // 检查参数
        if(TextUtils.isEmpty(line))	return null;
        String regex = "\\s+";
        // Leading whitespace yields an empty first element, e.g. " 12 34" gives "", "12", "34";
        // trailing whitespace adds none.
        return line.split(regex);
    }

    public static long parseLongSafe(final String strVal){
        long val = -1;
        if(!TextUtils.isEmpty(strVal))
        {
            try{
                val = Long.parseLong(strVal);
            }
            catch (Exception e) {
                Log.d("CpuTrackerUtil", "getlong", e);
            }
        }
        return val;
    }
}
