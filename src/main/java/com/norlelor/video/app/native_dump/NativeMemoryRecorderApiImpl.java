/*
 * Lazily created singleton that exposes the native memory recorder as the NativeDump module API.
 * Its init forwards the settings to NativeMemoryRecorder, which queues native setup, and then
 * registers a NativeMemoryRecorderReceiver on the application context so broadcasts can start,
 * stop or snapshot the recorder.
 */
package com.norlelor.video.app.native_dump;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.norlelor.apm2.nativememoryrecorder.NativeMemoryRecorder;
import com.norlelor.apm2.nativememoryrecorder.NativeMemoryRecorderReceiver;
import com.norlelor.video.lib.framework.core.env.AppRuntimeEnv;
import com.norlelor.video.lib.framework.core.utils.LogUtils;
import com.norlelor.video.performance.api.INativeMemoryRecorderApi;

@com.norlelor.annotation.module.Module(api = INativeMemoryRecorderApi.class, v2 = true, value = "NativeDump")
public class NativeMemoryRecorderApiImpl extends BaseNativeDumpModule {

	private static final String TAG = "apm/NativeDumpApiImpl";

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile NativeMemoryRecorderApiImpl sInstance = null;

	private NativeMemoryRecorderApiImpl() {
		LogUtils.i(TAG, "MemoryDumpApiImpl()");
	}

	public static NativeMemoryRecorderApiImpl getInstance() {
		if (sInstance == null) {
			synchronized (NativeMemoryRecorderApiImpl.class) {
				if (sInstance == null) {
					sInstance = new NativeMemoryRecorderApiImpl();
				}
			}
		}
		return sInstance;
	}

	@Override
	public void init(int filter_size, int depth, boolean enable_snapshot, boolean enable_record, String path) {
		// Native setup is only queued here; a broadcast received after registration posts its
		// message behind MSG_INIT on the same thread, so it runs after init.
		NativeMemoryRecorder.init(filter_size, depth, enable_snapshot, enable_record, path);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NativeMemoryRecorderReceiver.ACTION_RECORD_START);
		intentFilter.addAction(NativeMemoryRecorderReceiver.ACTION_RECORD_STOP);
		intentFilter.addAction(NativeMemoryRecorderReceiver.ACTION_PRINT_SNAPSHOT);
		// From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
		// from other apps do not reach it; older versions use the two-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			AppRuntimeEnv.get().getApplicationContext().registerReceiver(new NativeMemoryRecorderReceiver(), intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			AppRuntimeEnv.get().getApplicationContext().registerReceiver(new NativeMemoryRecorderReceiver(), intentFilter);
		}
	}
}
