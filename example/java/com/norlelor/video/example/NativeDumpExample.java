/*
 * Drives the NativeDump module end to end and prints what it produces. First the application
 * context and this JVM's pid are set. The module is then registered and looked up by name,
 * initialised into a folder, and driven with start, snapshot and stop broadcasts. Once the main
 * looper and the GalaApm thread are drained, every file in the folder is printed. CPU and memory
 * trackers then run on a one-second interval until two CPU reports arrive, and both are stopped.
 */
package com.norlelor.video.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norlelor.apm2.nativememoryrecorder.NativeMemoryRecorderReceiver;
import com.norlelor.apm2.tracker.HostClock;
import com.norlelor.apm2.tracker.ITrackerListenner;
import com.norlelor.apm2.tracker.cpu.CpuData;
import com.norlelor.apm2.tracker.cpu.CpuTracker;
import com.norlelor.apm2.tracker.memory.MemData;
import com.norlelor.apm2.tracker.memory.MemTracker;
import com.norlelor.apm2.util.GalaApmHandlerThread;
import com.norlelor.video.lib.framework.core.env.AppRuntimeEnv;
import com.norlelor.video.module.ModuleRegisterNativeDump;
import com.norlelor.video.module.v2.ModuleManager;
import com.norlelor.video.performance.api.INativeMemoryRecorderApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start: does the host app's part under Robolectric, which creates NativeDumpApplcation from the
 * manifest. Run it with: mvn -B -q test -Dtest=NativeDumpExample [-Dnativedump.dir=folder]
 */
@RunWith(RobolectricTestRunner.class)
public class NativeDumpExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRuntimeEnv.get().setApplicationContext(app);
        // Makes the pid Android reports match this JVM's process, which the tracker tests expect
        // to see as MainPId in the CPU report.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        ShadowLog.stream = System.out;
        System.out.println("== application: " + app.getClass().getName());

        ModuleRegisterNativeDump.registerModules(app);
        INativeMemoryRecorderApi api = (INativeMemoryRecorderApi) ModuleManager.getModule("NativeDump");
        File folder = new File(System.getProperty("nativedump.dir", "target/nativedump")).getAbsoluteFile();
        System.out.println("== module NativeDump: " + api + ", recorder folder " + folder);
        // The recorder test expects these arguments back as the snapshot header filter_size=1024
        // depth=16 enable_snapshot=1 enable_record=1.
        api.init(1024, 16, true, true, folder.getPath());

        app.sendBroadcast(new Intent(NativeMemoryRecorderReceiver.ACTION_RECORD_START));
        app.sendBroadcast(new Intent(NativeMemoryRecorderReceiver.ACTION_PRINT_SNAPSHOT));
        app.sendBroadcast(new Intent(NativeMemoryRecorderReceiver.ACTION_RECORD_STOP));
        // The broadcasts wait on the paused main looper; idling it delivers all three to the
        // receiver in the order sent.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch recorderDone = new CountDownLatch(1);
        // The countdown runs only after any work already queued on the GalaApm thread. The await
        // result is not checked, so after ten seconds the listing goes ahead regardless.
        new Handler(GalaApmHandlerThread.getDefaultHandlerThread().getLooper()).post(recorderDone::countDown);
        recorderDone.await(10, TimeUnit.SECONDS);
        File[] files = folder.listFiles();
        // listFiles gives null when the folder is missing, and that case is listed as empty.
        for (File file : files == null ? new File[0] : files) {
            System.out.println("== " + file.getName() + ":\n" + new String(Files.readAllBytes(file.toPath())));
        }

        CountDownLatch cpuReports = new CountDownLatch(2);
        CpuTracker cpuTracker = new CpuTracker(1000, app, true, new File(folder, "cpu_record.txt").getPath());
        cpuTracker.registerUpdateListener(new ITrackerListenner<CpuData>() {
            @Override
            public void onUpdate(CpuData data) {
                System.out.println("== cpu report:\n" + data);
                cpuReports.countDown();
            }

            @Override
            public void onStop() {
                System.out.println("== cpu tracker stopped");
            }
        });
        MemTracker memTracker = new MemTracker(1000, app);
        memTracker.registerUpdateListener(new ITrackerListenner<MemData>() {
            @Override
            public void onUpdate(MemData data) {
                System.out.println("== mem report:\n" + data);
            }

            @Override
            public void onStop() {
                System.out.println("== mem tracker stopped");
            }
        });
        // Moves Android's clock one second for each real second, up to 30, so the one-second
        // tracker ticks fire. It returns once two CPU reports have come or the time runs out.
        HostClock.await(cpuReports, 30);
        cpuTracker.stop();
        memTracker.stop();
    }
}
