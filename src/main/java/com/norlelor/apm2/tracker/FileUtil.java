/*
 * Small file readers that swallow every exception and return whatever was gathered, an empty
 * string or a possibly partial list, instead of throwing.
 */
package com.norlelor.apm2.tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    /**
     * 读取短字符串
     */
    public static String readShortStr(String path)
    {
        String retStr = "";
        FileInputStream inputStream = null;
        try
        {
            File file = new File(path);
            inputStream = new FileInputStream(file);
            byte[] buffer = new byte[256];
            // 读 256 byte
            int len = inputStream.read(buffer);
            // A single read may return fewer than 256 bytes and nothing past that one call is
            // read; an empty file gives -1, leaving the empty default. Bytes decode with the
            // platform default charset.
            if(len != -1)
                retStr = new String(buffer, 0, len);
            inputStream.close();
        }catch (Exception e) {
        }
        finally {
            try {
                if(inputStream != null)
                    inputStream.close();
            } catch (Exception e2) {
            }
        }
        return retStr;
    }

    public static List<String> readLines(final String path, int count) {
        List<String> lines = new ArrayList<>();
        FileInputStream fis = null;
        BufferedReader reader = null;
        try {
            File file = new File(path);
            fis = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fis));
            String line  = null;
            int readCount = 0;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
                readCount++;
                // The check runs after a line is added, so count 3 stops after the third line, and
                // a count of 0 or less still returns the first line of a non-empty file.
                if (readCount > count - 1) break;
            }
            fis.close();
        } catch (Exception e) {
        } finally {
            try {
                if (fis != null) fis.close();
                if (reader != null) reader.close();
            } catch (Exception e2) {
            }
        }

        return lines;
    }
}
