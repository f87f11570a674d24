/*
 * Checks the apm2 helpers one rule at a time against small inputs: line reading and number
 * parsing, CPU time from stat lines, the cache path, log formatting, pingback parameters,
 * report-parameter building and the empty frame tracker. Each file input is first written into the
 * temporary folder by write.
 */
package com.norlelor.apm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.norlelor.apm2.report.AbsPingbackSender;
import com.norlelor.apm2.report.ApmReportParams;
import com.norlelor.apm2.tracker.FileUtil;
import com.norlelor.apm2.tracker.StringUtil;
import com.norlelor.apm2.tracker.cpu.CpuUtil;
import com.norlelor.apm2.tracker.frame.EmptyFrameTracker;
import com.norlelor.apm2.util.ApmFileUtil;
import com.norlelor.apm2.util.ApmLog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApmRulesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private String write(String name, String text) throws Exception {
        File file = temp.newFile(name);
        Files.write(file.toPath(), text.getBytes());
        return file.getPath();
    }

    @Test
    public void fileAndStringRules() throws Exception {
        String path = write("lines.txt", "a\nb\nc\n");
        assertEquals(List.of("a", "b"), FileUtil.readLines(path, 2));
        // A limit of 0 still yields the first line, and a missing file yields an empty list rather
        // than an error.
        assertEquals(List.of("a"), FileUtil.readLines(path, 0));
        assertEquals(List.of(), FileUtil.readLines(path + ".missing", 5));

        assertEquals(42L, StringUtil.parseLongSafe("42"));
        // Empty or partly numeric text parses to -1.
        assertEquals(-1L, StringUtil.parseLongSafe(""));
        assertEquals(-1L, StringUtil.parseLongSafe("4x"));
    }

    @Test
    public void cpuTimesComeFromTheStatFields() throws Exception {
        // In these stat fields utime is 100 and stime 20, giving a thread time of 120. The process
        // time adds cutime 3 and cstime 4, for 127.
        String fields = " S 1 10 10 0 -1 4194560 300 0 0 0 100 20 3 4 20 0 12 0 500 9000";
        assertEquals(120L, CpuUtil.getThreadCpuTime(write("plain", "1234 (java)" + fields)));
        // A space inside the parenthesised name must not shift the fields.
        assertEquals(120L, CpuUtil.getThreadCpuTime(write("spaced", "1234 (my thread)" + fields)));
        assertEquals(127L, CpuUtil.getPidCpuTime(write("pid", "1234 (my thread)" + fields)));
        // A line cut off before the time fields gives 0.
        assertEquals(0L, CpuUtil.getPidCpuTime(write("short", "1234 (java) S 1 10 10")));
    }

    @Test
    public void cachePathIsUnderTheExternalFilesDir() {
        Application app = RuntimeEnvironment.getApplication();
        // A null context yields an empty path; otherwise the path is GalaApm under the app's
        // external files dir.
        assertEquals("", ApmFileUtil.getCachePath(null));
        assertEquals(new File(app.getExternalFilesDir(""), "GalaApm").getAbsolutePath(), ApmFileUtil.getCachePath(app));
    }

    @Test
    public void apmLogFormatsOnlyWithArguments() {
        ApmLog.v("apm", "%d of %s", 3, "five");
        // Given no arguments, the message is kept as written, so the lone % survives.
        ApmLog.e("apm", "100% plain");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("apm");
        assertEquals("3 of five", logs.get(0).msg);
        // ApmLog.v is expected to log at INFO, not VERBOSE.
        assertEquals(android.util.Log.INFO, logs.get(0).type);
        assertEquals("100% plain", logs.get(1).msg);
    }

    @Test
    public void pingbackMergesBaseParamsAndDropsNull() {
        Map<String, Map<String, String>> sent = new HashMap<>();
        AbsPingbackSender sender = new AbsPingbackSender() {
            @Override
            public void realSendInnerPingback(Map<String, String> params) {
                sent.put("last", params);
            }
        };
        // A null map sends nothing.
        sender.sendInnerPingback(null);
        assertFalse(sent.containsKey("last"));

        Map<String, String> params = new HashMap<>(Map.of("t", "1", "key", "value"));
        sender.sendInnerPingback(params);
        // The base parameters win over the caller's: t goes from 1 to 9, ct is added, and key
        // passes through.
        assertEquals(Map.of("t", "9", "ct", "tv_galaapm", "key", "value"), sent.get("last"));
    }

    @Test
    public void reportParamsBuiltAreImmutable() {
        ApmReportParams.Builder builder = new ApmReportParams.Builder().setPf("3").setAppId("app");
        ApmReportParams params = builder.build();
        // Changing the builder after build must not reach the built params, and fields never set
        // read back as empty strings.
        builder.setPf("other").setU("device");

        assertEquals("3", params.getPf());
        assertEquals("app", params.getAppId());
        assertEquals("", params.getU());
        assertEquals("", params.getPatchVersion());
    }

    @Test
    public void emptyFrameTrackerHasNoValues() {
        EmptyFrameTracker tracker = new EmptyFrameTracker();
        assertFalse(tracker.isSupportIMFrameTracker() || tracker.isSupportScrollFrameTracker());
        // Each figure of the empty tracker reads -1.
        assertEquals(-1f, tracker.getIMFPS(), 0f);
        assertEquals(-1f, tracker.getScrollFPS(), 0f);
        assertEquals(-1f, tracker.getScrollFrozenRate(), 0f);
    }
}
