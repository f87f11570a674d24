/*
 * Registers the NativeDump singleton with the module system in two ways. registerModules maps the
 * module to the given process, registers the instance with the v2 ModuleManager only when the
 * current process is in that list, and always registers it with the icommunication ModuleManager.
 * registerModuleProvider only maps the process and adds a provider that hands back the singleton
 * on request.
 */
package com.norlelor.video.module;

import android.content.Context;

import com.norlelor.video.app.native_dump.NativeMemoryRecorderApiImpl;
import com.norlelor.video.module.v2.IModuleProvider;
import com.norlelor.video.module.v2.ModuleManager;
import com.norlelor.video.module.v2.internal.ModuleCenter;

import java.util.Arrays;
import java.util.List;

public class ModuleRegisterNativeDump {

	public static void registerModules(Context context, final String currentProcess) {
		// Wraps the single process name as a fixed-size list for the module's process map.
		List<String> currentProcessList = Arrays.asList(currentProcess);

		ModuleCenter.getInstance().initModuleProcessMap("NativeDump", currentProcessList);

		if (currentProcessList.contains(ModuleManager.getCurrentProcessName())) {
			ModuleManager.registerModule("NativeDump", NativeMemoryRecorderApiImpl.getInstance());
		}
		// Unlike the v2 registration above, this one has no process check, so it happens in every
		// process that calls registerModules.
		com.norlelor.video.module.icommunication.ModuleManager.getInstance().registerModule("NativeDump", NativeMemoryRecorderApiImpl.getInstance());
	}

	/**
	 * Uses the package name as the process, which on Android is the main process name by default.
	 */
	public static void registerModules(Context context) {
		registerModules(context, context.getPackageName());
	}

	public static void registerModuleProvider(Context context, final String currentProcess) {
		List<String> currentProcessList = Arrays.asList(currentProcess);

		ModuleCenter.getInstance().initModuleProcessMap("NativeDump", currentProcessList);

		ModuleCenter.getInstance().registerModuleProvider("NativeDump", new IModuleProvider() {
			@Override
			public Object get(String baseModuleName) {
				return NativeMemoryRecorderApiImpl.getInstance();
			}
		});
	}

	public static void registerModuleProvider(Context context) {
		registerModuleProvider(context, context.getPackageName());
	}
}
