/*
 * Exercises the static native memory recorder in three stages that share its state: calls made
 * before any init, init through the module API followed by broadcasts, and a direct re-init with
 * snapshots off. Each stage drains the GalaApm thread before checking, so that work posted there
 * has run, and then reads the log or the files written.
 */
package com.norlelor.apm2.nativememoryrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norlelor.apm2.util.GalaApmHandlerThread;
import com.norlelor.video.app.native_dump.NativeMemoryRecorderApiImpl;
import com.norlelor.video.lib.framework.core.env.AppRuntimeEnv;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The recorder's state is static, so the calls before any start run first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NativeMemoryRecorderTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Runs first by name order, so no init has happened yet and each of the four calls only logs
     * that the recorder has not started.
     */
    @Test
    public void a_callsBeforeStartLogNotStartAndWriteNothing() throws Exception {
        NativeMemoryRecorder.printSnapshot();
        NativeMemoryRecorder.startRecord();
        NativeMemoryRecorder.printAndResetRecord();
        NativeMemoryRecorder.stopRecord();
        drainGalaApmThread();

        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GalaApm.NativeMemoryRecorder")) {
            messages.add(item.msg);
        }
        // The four messages must appear under the recorder's tag in the same order as the calls.
        assertEquals(List.of("printSnapshot >>> not start", "startRecord >>> not start",
                "printAndResetRecord >>> not start", "stopRecord >>> not start"), messages);
    }

    @Test
    public void b_initAndBroadcastsWriteSnapshotAndRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRuntimeEnv.get().setApplicationContext(app);
        File folder = new File(temp.getRoot(), "recorder/api");

        NativeMemoryRecorderApiImpl.getInstance().init(1024, 16, true, true, folder.getPath());
        drainGalaApmThread();
        // Init must have created the folder and registered a NativeMemoryRecorderReceiver, flagged
        // not exported, as the app's first receiver.
        assertTrue(folder.isDirectory());
        ShadowApplication.Wrapper registered = shadowOf(app).getRegisteredReceivers().get(0);
        assertTrue(registered.broadcastReceiver instanceof NativeMemoryRecorderReceiver);
        assertEquals(Context.RECEIVER_NOT_EXPORTED, registered.flags & Context.RECEIVER_NOT_EXPORTED);

        app.sendBroadcast(new Intent(NativeMemoryRecorderReceiver.ACTION_RECORD_START));
        app.sendBroadcast(new Intent(NativeMemoryRecorderReceiver.ACTION_PRINT_SNAPSHOT));
        app.sendBroadcast(new Intent(NativeMemoryRecorderReceiver.ACTION_RECORD_STOP));
        // Idling the main looper delivers the three broadcasts, and the drain afterwards waits for
        // work they queued on the GalaApm thread.
        shadowOf(Looper.getMainLooper()).idle();
        drainGalaApmThread();

        String[] files = folder.list();
        // File.list has no set order, so the names are sorted before comparing.
        Arrays.sort(files);
        assertArrayEquals(new String[] {"record.txt", "snapshot_1.txt"}, files);
        List<String> snapshot = Files.readAllLines(new File(folder, "snapshot_1.txt").toPath());
        // The snapshot's first line echoes the init arguments with booleans as 1, and the second
        // line needs a positive in_use.
        assertEquals("filter_size=1024 depth=16 enable_snapshot=1 enable_record=1", snapshot.get(0));
        assertTrue(snapshot.get(1), snapshot.get(1).matches("in_use=[1-9]\\d* free=\\d+ mmapped=\\d+"));
        List<String> record = Files.readAllLines(new File(folder, "record.txt").toPath());
        // Start followed by stop leaves exactly one record line: a stop line whose change carries
        // a sign.
        assertEquals(1, record.size());
        assertTrue(record.get(0), record.get(0).matches("stop in_use=[1-9]\\d* change=[+-]\\d+"));
    }

    @Test
    public void c_directCallsWithOneSaveLoop() throws Exception {
        File folder = temp.newFolder("direct");
        // Re-init with filter size 0, depth 8, snapshots off and recording on, into a fresh
        // folder.
        NativeMemoryRecorder.init(0, 8, false, true, folder.getPath());
        NativeMemoryRecorder.startRecord();
        NativeMemoryRecorder.printAndResetRecord();
        drainGalaApmThread();
        // The first drain settles the start and the first record before Android's clock, which
        // otherwise stands still, jumps 60 seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        NativeMemoryRecorder.printSnapshot();
        NativeMemoryRecorder.stopRecord();
        NativeMemoryRecorder.printAndResetRecord();
        drainGalaApmThread();

        // With snapshots off at this init, printSnapshot leaves no file. The record file needs two
        // record lines followed by one stop line.
        assertArrayEquals(new String[] {"record.txt"}, folder.list());
        List<String> record = Files.readAllLines(new File(folder, "record.txt").toPath());
        assertEquals(record.toString(), 3, record.size());
        assertTrue(record.get(0), record.get(0).startsWith("record in_use="));
        assertTrue(record.get(1), record.get(1).startsWith("record in_use="));
        assertTrue(record.get(2), record.get(2).startsWith("stop in_use="));
    }

    /**
     * The countdown runs only after the work already queued on that thread's looper, and ten
     * seconds without it fail the test.
     */
    private static void drainGalaApmThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        new Handler(GalaApmHandlerThread.getDefaultHandlerThread().getLooper()).post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
