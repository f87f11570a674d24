/*
 * Runs a native memory recorder behind one Handler bound to the default GalaApm handler thread, so
 * each public call only posts a message and all native work happens on that one thread in posting
 * order. init packs its settings into a Bundle; the handler loads the native library, calls nInit
 * and sets sIsRunning, which every later message checks before calling native code. Starting a
 * record also schedules a save message that prints and resets the record every 60 seconds until
 * stop removes it. Calls made before a successful init are logged as errors instead of reaching
 * native code.
 */
package com.norlelor.apm2.nativememoryrecorder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norlelor.apm2.util.GalaApmHandlerThread;
import com.norlelor.video.lib.framework.core.utils.LogUtils;

public class NativeMemoryRecorder {
	private static final String TAG = "GalaApm.NativeMemoryRecorder";

	private static final int MSG_INIT = 0x01;
	private static final int MSG_PRINT_SNAPSHOT = 0x02;
	private static final int MSG_START_RECORD = 0x03;
	private static final int MSG_SAVE_RECORD = 0x04;
	private static final int MSG_STOP_RECORD = 0x05;
	private static final int MSG_PRINT_AND_RESET_RECORD = 0x06;

	/**
	 * Delay in milliseconds between automatic save messages, so 60000 gives one print-and-reset
	 * per minute while recording.
	 */
	private static final int SAVE_RECORD_INTERVAL = 60000;

	private static final String TAG_FILTER_SIZE = "filter_size";
	private static final String TAG_DEPTH = "depth";
	private static final String TAG_ENABLE_SNAPSHOT = "enable_snapshot";
	private static final String TAG_ENABLE_RECORD = "enable_record";
	private static final String TAG_PATH = "path";

	/**
	 * Set only after the library loads and nInit returns without throwing; if init fails it stays
	 * false and every other message just logs "not start".
	 */
	static boolean sIsRunning = false;

	/**
	 * Overriding dispatchMessage rather than handleMessage means a Runnable callback on a posted
	 * message is not run; every message goes through this switch.
	 */
	private static Handler mHandler = new Handler(GalaApmHandlerThread.getDefaultHandlerThread().getLooper()) {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT:
				// The library is loaded on the first MSG_INIT; if it is missing,
				// UnsatisfiedLinkError is caught below and sIsRunning stays false.
				try {
					System.loadLibrary("native_memory_recorder");

					Bundle data = msg.getData();

					int filter_size = data.getInt(TAG_FILTER_SIZE);
					int depth = data.getInt(TAG_DEPTH);
					boolean enable_snapshot = data.getBoolean(TAG_ENABLE_SNAPSHOT);
					boolean enable_record = data.getBoolean(TAG_ENABLE_RECORD);
					String path = data.getString(TAG_PATH);
					retry_nInit(filter_size, depth, enable_snapshot, enable_record, path);
					sIsRunning = true;
				} catch (Exception | UnsatisfiedLinkError e) {
					// initialization failures are ignored; the recorder stays inactive
				}
				break;
			case MSG_PRINT_SNAPSHOT:
				if (sIsRunning) {
					retry_nPrintSnapshot();
				} else {
					LogUtils.e(TAG, "printSnapshot >>> not start");
				}
				break;
			case MSG_START_RECORD:
				if (sIsRunning) {
					retry_nStartRecord();
					// Clearing any pending save before scheduling a new one keeps a single
					// periodic chain, so calling startRecord twice does not double the save rate.
					removeMessages(MSG_SAVE_RECORD);
					sendEmptyMessageDelayed(MSG_SAVE_RECORD, SAVE_RECORD_INTERVAL);
				} else {
					LogUtils.e(TAG, "startRecord >>> not start");
				}
				break;
			case MSG_PRINT_AND_RESET_RECORD:
			// Manual print-and-reset and the periodic save share one path, but only the periodic
			// message reschedules itself, so a manual call never starts a second chain.
			case MSG_SAVE_RECORD:
				if (sIsRunning) {
					retry_nPrintAndResetRecord();
				} else {
					LogUtils.e(TAG, "printAndResetRecord >>> not start");
				}
				if (msg.what == MSG_SAVE_RECORD) {
					sendEmptyMessageDelayed(MSG_SAVE_RECORD, SAVE_RECORD_INTERVAL);
				}
				break;
			case MSG_STOP_RECORD:
				// The pending save is removed first so the periodic chain ends even when the
				// recorder never started.
				removeMessages(MSG_SAVE_RECORD);
				if (sIsRunning) {
					retry_nStopRecord();
				} else {
					LogUtils.e(TAG, "stopRecord >>> not start");
				}
				break;
			}
		}
	};

	/**
	 * Native setup happens later on the handler thread, so this returns before the recorder is
	 * ready; messages posted after it are still handled after it.
	 */
	public static void init(int filter_size, int depth, boolean enable_snapshot, boolean enable_record, String path) {
		Bundle bundle = new Bundle();
		bundle.putInt(TAG_FILTER_SIZE, filter_size);
		bundle.putInt(TAG_DEPTH, depth);
		bundle.putBoolean(TAG_ENABLE_SNAPSHOT, enable_snapshot);
		bundle.putBoolean(TAG_ENABLE_RECORD, enable_record);
		bundle.putString(TAG_PATH, path);

		Message msg = mHandler.obtainMessage(MSG_INIT);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public static void printSnapshot() {
		mHandler.sendEmptyMessage(MSG_PRINT_SNAPSHOT);
	}

	public static void printAndResetRecord() {
		mHandler.sendEmptyMessage(MSG_PRINT_AND_RESET_RECORD);
	}

	public static void startRecord() {
		mHandler.sendEmptyMessage(MSG_START_RECORD);
	}

	public static void stopRecord() {
		mHandler.sendEmptyMessage(MSG_STOP_RECORD);
	}

	/**
	 * Calls nInit and, if it throws UnsatisfiedLinkError, calls it once more; a second failure
	 * propagates to the catch in the MSG_INIT case.
	 */
	private static void retry_nInit(int filter_size, int depth, boolean enable_snapshot, boolean enable_record, String path) {
		try {
			nInit(filter_size, depth, enable_snapshot, enable_record, path);
		} catch (UnsatisfiedLinkError error) {
			nInit(filter_size, depth, enable_snapshot, enable_record, path);
		}
	}

	private static native void nInit(int filter_size, int depth, boolean enable_snapshot, boolean enable_record, String path);

	private static void retry_nPrintSnapshot() {
		nPrintSnapshot();
	}

	private static native void nPrintSnapshot();

	private static void retry_nStartRecord() {
		nStartRecord();
	}

	private static native void nStartRecord();

	private static void retry_nStopRecord() {
		nStopRecord();
	}

	private static native void nStopRecord();

	private static void retry_nPrintAndResetRecord() {
		nPrintAndResetRecord();
	}

	private static native void nPrintAndResetRecord();

}
