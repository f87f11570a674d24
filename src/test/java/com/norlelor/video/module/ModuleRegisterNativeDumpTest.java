/*
 * Checks that registering the NativeDump module is limited to the app's own process, and that the
 * singleton ends up in each registry.
 */
package com.norlelor.video.module;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norlelor.video.app.native_dump.NativeDumpApplcation;
import com.norlelor.video.app.native_dump.NativeMemoryRecorderApiImpl;
import com.norlelor.video.module.v2.ModuleManager;
import com.norlelor.video.module.v2.internal.ModuleCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModuleRegisterNativeDumpTest {

    @Test
    public void registerModulesPutsTheModuleInBothManagersOnlyForItsProcess() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof NativeDumpApplcation);

        // A process name other than the current one leaves the v2 registry without the module.
        ModuleRegisterNativeDump.registerModules(app, app.getPackageName() + ":other");
        assertNull(ModuleManager.getModule("NativeDump"));

        // The one-argument call puts the same singleton in both registries.
        ModuleRegisterNativeDump.registerModules(app);
        assertSame(NativeMemoryRecorderApiImpl.getInstance(), ModuleManager.getModule("NativeDump"));
        assertSame(NativeMemoryRecorderApiImpl.getInstance(),
                com.norlelor.video.module.icommunication.ModuleManager.getInstance().getModule("NativeDump"));
    }

    @Test
    public void registerModuleProviderHandsOutTheInstance() {
        ModuleRegisterNativeDump.registerModuleProvider(RuntimeEnvironment.getApplication());

        // ModuleCenter hands out a provided module only when it keeps no process list for it or
        // the current process is in that list.
        assertSame(NativeMemoryRecorderApiImpl.getInstance(), ModuleCenter.getInstance().getModule("NativeDump"));
    }
}
