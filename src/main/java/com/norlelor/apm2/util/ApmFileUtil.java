/*
 * Finds a directory for APM files by trying the app's external files dir, /sdcard, the app's
 * internal files dir and /data/local/tmp in that order. It returns the path of a GalaApm child of
 * the first one that exists as a readable, writable directory. It returns "" if none qualifies,
 * the context is null or a lookup throws, and it never creates the child.
 */
package com.norlelor.apm2.util;

import android.content.Context;

import java.io.File;

public class ApmFileUtil
{
    public static String getCachePath(Context context){
        if (context==null)
            return "";
        try {
            File file = context.getApplicationContext().getExternalFilesDir("");
            if (isDirectValid(file))
                return new File(file, "GalaApm").getAbsolutePath();

            file = new File("/sdcard/");
            if (isDirectValid(file))
                return new File(file, "GalaApm").getAbsolutePath();

            file = context.getApplicationContext().getFilesDir();
            if (isDirectValid(file))
                return new File(file, "GalaApm").getAbsolutePath();

            file = new File("/data/local/tmp/");
            if(isDirectValid(file))
                return new File(file, "GalaApm").getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public static boolean isDirectValid(File file){
        return file != null && file.exists() && file.isDirectory() && file.canRead() && file.canWrite();
    }
}
