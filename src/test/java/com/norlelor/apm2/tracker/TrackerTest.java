/*
 * Runs the CPU and memory trackers against this JVM's process and checks their report text, the
 * record file, listener handling, the interval change with foreground state, and the shared
 * handler's stop. Each test waits with HostClock, which moves Android's clock one second per real
 * second, until its listener has counted enough updates, then stops its tracker.
 */
package com.norlelor.apm2.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norlelor.apm2.tracker.cpu.CpuData;
import com.norlelor.apm2.tracker.cpu.CpuTracker;
import com.norlelor.apm2.tracker.memory.MemData;
import com.norlelor.apm2.tracker.memory.MemTracker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private final int pid = (int) ProcessHandle.current().pid();

    @Before
    public void setUp() {
        // Android's pid is made the JVM's, so the CPU report's MainPId and thread lines can be
        // matched against pid.
        ShadowProcess.setPid(pid);
    }

    @Test
    public void cpuTrackerReportsThisProcessAndRecordsTheReport() throws Exception {
        File record = new File(temp.getRoot(), "cpu.txt");
        Listener<CpuData> listener = new Listener<>(2);
        CpuTracker tracker = new CpuTracker(1000, app, true, record.getPath());
        tracker.registerUpdateListener(listener);
        // Two reports are awaited, and the last one is checked.
        assertTrue(HostClock.await(listener.updates, 30));
        tracker.stop();

        CpuData data = listener.data.get(listener.data.size() - 1);
        String[] lines = data.formatStr.split("\n");
        assertTrue(lines[0], lines[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(lines[1], lines[1].matches("CPU  [\\d.]+%   MainPId " + pid + "   MainProcessUsed [\\d.]+% .*"));
        // The main process share may exceed the total by at most one point.
        assertTrue(data.mainProcessUsed + " of " + data.cpuUsed, data.mainProcessUsed <= data.cpuUsed + 1);
        assertEquals("  CPU%  TID   TNAME           PID", lines[2]);
        assertTrue(lines[3], lines[3].matches("  \\d+\\.\\d\\s+\\d+\\s+.+ " + pid + "\\s*"));
        // The record file must hold exactly the last report's text.
        assertEquals(data.formatStr, new String(Files.readAllBytes(record.toPath())));
    }

    @Test
    public void memTrackerFillsEveryField() throws Exception {
        Listener<MemData> listener = new Listener<>(1);
        MemTracker tracker = new MemTracker(8000, app);
        tracker.registerUpdateListener(listener);
        assertTrue(HostClock.await(listener.updates, 30));
        tracker.stop();

        MemData data = listener.data.get(0);
        assertTrue(data.free.matches("\\d+") && data.cached.matches("\\d+") && data.swapTotal.matches("\\d+"));
        String report = data.formatStr;
        // vm_total is maxMemory in KB: for example, a 268435456-byte max gives 262144.
        assertTrue(report, report.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \n    proc_total:0,.*"
                + "sys_mem_free:" + data.free + ",.*vm_total:" + Runtime.getRuntime().maxMemory() / 1024 + "\n.*"
                + "summary_native:0,.*fore_ground:true"));
        // No field may be empty or null, so a colon may never be followed by a comma or a line
        // end.
        assertFalse(report, report.matches("(?s).*(:,|:\n|null).*"));
    }

    @Test
    public void lifecycleMovesTheIntervalKeepsFiveAndStops() throws Exception {
        Listener<MemData> listener = new Listener<>(1);
        Listener<MemData> removed = new Listener<>(1);
        MemTracker tracker = new MemTracker(1000, app);
        tracker.registerUpdateListener(listener);
        tracker.registerUpdateListener(removed);
        // The removed listener must get nothing, which is checked at the end.
        tracker.unregisterUpdateListener(removed);
        assertTrue(HostClock.await(listener.updates, 30));

        tracker.setForeground(false);
        // Going to the background stretches the interval from 1000 ms to 120000 ms.
        assertEquals(120000, tracker.getInterval());
        // Six direct updates overflow the five kept datas, so getDatas must equal the listener's
        // last five, with the oldest dropped.
        for (int i = 0; i < 6; i++) {
            tracker.update();
        }
        List<MemData> datas = tracker.getDatas();
        assertEquals(listener.data.subList(listener.data.size() - 5, listener.data.size()), datas);
        assertFalse(datas.get(4).foreground);

        // The latch never reaches zero, so this just lets nine seconds pass on both clocks.
        HostClock.await(new CountDownLatch(1), 9);
        int updates = listener.data.size();
        listener.updates = new CountDownLatch(1);
        tracker.setForeground(true);
        assertEquals(1000, tracker.getInterval());
        assertTrue(HostClock.await(listener.updates, 5));
        // Back in the foreground at 1000 ms, exactly one update is expected before the latch
        // opens.
        assertEquals(updates + 1, listener.data.size());
        assertTrue(tracker.getData().foreground);

        tracker.stop();
        // stop reaches the remaining listener exactly once.
        assertEquals(1, listener.stops);
        assertTrue(removed.data.isEmpty());
    }

    @Test
    public void handlerGuardStopsEveryTracker() throws Exception {
        Listener<CpuData> cpu = new Listener<>(1);
        Listener<MemData> mem = new Listener<>(1);
        // A CPU tracker with recording off and an empty path.
        new CpuTracker(8000, app, false, "").registerUpdateListener(cpu);
        new MemTracker(8000, app).registerUpdateListener(mem);
        assertTrue(HostClock.await(mem.updates, 30));

        // Both trackers share the static sTrackerHandler. Message 2 sent to it must end with each
        // listener's onStop called once within two seconds.
        BaseTracker.sTrackerHandler.sendEmptyMessage(2);
        HostClock.await(new CountDownLatch(1), 2);
        assertEquals(1, cpu.stops);
        assertEquals(1, mem.stops);
    }

    private static class Listener<T> implements ITrackerListenner<T> {
        /**
         * Updates arrive on the tracker's thread while the test reads, hence the concurrent list.
         * updates is volatile because the test swaps the latch mid-run.
         */
        final List<T> data = new CopyOnWriteArrayList<>();
        volatile CountDownLatch updates;
        volatile int stops;

        Listener(int count) {
            updates = new CountDownLatch(count);
        }

        @Override
        public void onUpdate(T value) {
            data.add(value);
            updates.countDown();
        }

        @Override
        public void onStop() {
            stops++;
        }
    }
}
