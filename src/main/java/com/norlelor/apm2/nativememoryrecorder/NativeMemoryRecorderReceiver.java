/*
 * Turns three broadcast actions into recorder commands: start recording, stop recording and print
 * a snapshot. Each match logs the action and forwards it to the matching static
 * NativeMemoryRecorder call, which only queues a message, so onReceive returns without waiting for
 * native work. Any other action is ignored, and print-and-reset has no broadcast action here.
 */
package com.norlelor.apm2.nativememoryrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlelor.video.lib.framework.core.utils.LogUtils;

public class NativeMemoryRecorderReceiver extends BroadcastReceiver {
	private static final String TAG = "GalaApm.NativeMemoryDumpReceiver";

	public static final String ACTION_RECORD_START = "com.norlelor.apm2.native_memory_recorder.record_start";
	public static final String ACTION_RECORD_STOP = "com.norlelor.apm2.native_memory_recorder.record_stop";
	public static final String ACTION_PRINT_SNAPSHOT = "com.norlelor.apm2.native_memory_recorder.print_snapshot";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_RECORD_START.equals(action)) {
			LogUtils.d(TAG, "startRecord");
			NativeMemoryRecorder.startRecord();
		} else if (ACTION_RECORD_STOP.equals(action)) {
			LogUtils.d(TAG, "stopRecord");
			NativeMemoryRecorder.stopRecord();
		} else if (ACTION_PRINT_SNAPSHOT.equals(action)) {
			LogUtils.d(TAG, "printSnapshot");
			NativeMemoryRecorder.printSnapshot();
		}
	}
}
