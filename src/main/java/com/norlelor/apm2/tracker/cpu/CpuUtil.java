/*
 * Reads CPU tick counters from /proc: the aggregate cpu line of /proc/stat for the whole system,
 * and the utime and stime fields of a process or thread stat file. Read or parse failures produce
 * null or 0 rather than exceptions. getUsed rounds a percentage to one decimal and clamps
 * negatives to 0.
 */
package com.norlelor.apm2.tracker.cpu;

import com.norlelor.apm2.tracker.FileUtil;
import com.norlelor.apm2.tracker.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CpuUtil {

	public final static File STAT_FILE = new File("/proc/stat");

	/**
	 * Created lazily by getUsed. Locale.US makes the decimal separator '.', so Float.valueOf can
	 * parse the formatted text back.
	 */
	private static DecimalFormat mDecimalFormater;

	/**
	 * Fields 1 to 7 map to user, nice, system, idle, iowait, irq and softirq. Every positive
	 * field, including any after 7, adds to totalTime; e.g. "cpu 100 0 50 800 10 5 5" gives 970.
	 * Fields parsed as 0 or less are skipped.
	 */
	public static StatData getCurStatData() {
		String[] cpuInfoArr = getTotalCpuStat();

		if (cpuInfoArr == null) {
			return null;
		}

		StatData statData = new StatData();
		for (int i = 1; i < cpuInfoArr.length; i++) {
			long time = StringUtil.parseLongSafe(cpuInfoArr[i]);
			if (time > 0) {
				switch (i) {
				case 1:
					statData.uTime = time;
					break;
				case 2:
					statData.nTime = time;
					break;
				case 3:
					statData.sTime = time;
					break;
				case 4:
					statData.idleTime = time;
					break;
				case 5:
					statData.iowaitTime = time;
					break;
				case 6:
					statData.irqTime = time;
					break;
				case 7:
					statData.sirqTime = time;
					break;
				default:
					break;
				}
				statData.totalTime += time;
			}

		}

		return statData;
	}

	/**
	 * Keeps the last line with more than 7 fields whose first token is exactly "cpu", ignoring
	 * case, so per-core lines such as cpu0 are skipped. Returns null if no such line is found or
	 * reading fails.
	 */
	public static String[] getTotalCpuStat() {
		FileInputStream inputStream = null;
		String[] cpuInfoArr = null;
		BufferedReader reader = null;

		try {
			inputStream = new FileInputStream(STAT_FILE);

			reader = new BufferedReader(new InputStreamReader(inputStream));

			String line;
			String[] tempArray;
			String cpuLine;

			while ((line = reader.readLine()) != null) {
				if (line != null) {
					tempArray = line.split("\\s+");
					if (tempArray.length > 7) {
						cpuLine = tempArray[0].toLowerCase();

						if (cpuLine.startsWith("cpu") && "".equals(cpuLine.substring(3))) {
							cpuInfoArr = tempArray;
						}
					}
				}
			}

		} catch (Exception e) {
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return cpuInfoArr;
	}

	/**
	 * Rounds by formatting and then parsing: 12.345 becomes "12.3" and then 12.3. Negative results
	 * become 0, and a parse failure gives 0.
	 */
	public static float getUsed(float rate) {
		if (mDecimalFormater == null) {
			mDecimalFormater = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US));
			mDecimalFormater.setRoundingMode(RoundingMode.HALF_UP);
		}
		try {
			rate = Float.valueOf(mDecimalFormater.format(rate));
			if (rate < 0) {
				return 0;
			}
		} catch (Exception e) {
			rate = 0;
		}
		return rate;
	}

	/**
	 * The first all-digit token from index 3 anchors the offsets. It is ppid, field 3 in the table
	 * below, so +10 and +11 reach utime and stime. Returns 0 if the file is unreadable or too
	 * short.
	 */
	public static long getThreadCpuTime(String path) {
		String cpuStrFromPidStat = FileUtil.readShortStr(path);
		String[] statValArr = StringUtil.getSplitStrings(cpuStrFromPidStat);
		int iStartIndex = 0;
		if (statValArr != null && (iStartIndex = findSecondNumPos(statValArr)) != -1
				&& statValArr.length > (iStartIndex + 11)) {
			long utime = StringUtil.parseLongSafe(statValArr[iStartIndex + 10]);
			long stime = StringUtil.parseLongSafe(statValArr[iStartIndex + 11]);
			return utime + stime;
		}
		return 0;
	}

	/**
	 * Like getThreadCpuTime, but also adds the children's cutime and cstime at +12 and +13, so it
	 * needs at least start + 14 tokens.
	 */
	public static long getPidCpuTime(String path) {
		String cpuStrFromPidStat = FileUtil.readShortStr(path);
		String[] statValArr = StringUtil.getSplitStrings(cpuStrFromPidStat);
		int iStartIndex = 0;
		/*
		 * 0	pid	       %d
		 * 1	comm	      %s
		 * 2	state	      %c
		 * 3	ppid	      %d
		 * 4	pgrp	      %d
		 * 5	session	  %d
		 * 6	tty_nr	  %d
		 * 7	tpgid	      %d
		 * 8	flags	      %u
		 * 9	minflt	  %u
		 * 10	cminflt	  %u
		 * 11	majflt	  %u
		 * 12	cmajflt	  %u
		 * 13	utime	  %u
		 * 14	stime	  %u
		 * 15	cutime	  %d
		 * 16	cstime	  %d
		 * 17	priority	  %d
		 * 18	nice	      %d
		 * 19	num_threads   %d
		 * 20	itrealvalue   %d
		 * 21	starttime	  %u
		 * 22	vsize	      %u
		 */
		if (statValArr != null && (iStartIndex = findSecondNumPos(statValArr)) != -1
				&& statValArr.length > (iStartIndex + 13)) {
			long utime = StringUtil.parseLongSafe(statValArr[iStartIndex + 10]);
			long stime = StringUtil.parseLongSafe(statValArr[iStartIndex + 11]);
			long cutime = StringUtil.parseLongSafe(statValArr[iStartIndex + 12]);
			long cstime = StringUtil.parseLongSafe(statValArr[iStartIndex + 13]);
			return utime + stime + cutime + cstime;
		}
		return 0;
	}

	/**
	 * Returns -1 when there are fewer than 3 tokens or no all-digit token from index 3 on.
	 */
	private static int findSecondNumPos(String[] infoArray) {

		int index = -1;
		if (infoArray != null && infoArray.length >= 3) {
			for (int i = 3; i < infoArray.length; i++) {
				if (infoArray[i].matches("\\d+")) {
					index = i;
					break;
				}
			}
		}
		return index;
	}
}
