/*
 * Checks that the NativeDump module answers every bean with null and returns each bean to the
 * pool, for two module codes and for a null bean.
 */
package com.norlelor.video.app.native_dump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.norlelor.video.module.icommunication.Callback;
import com.norlelor.video.module.icommunication.ModuleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseNativeDumpModuleTest {
    private final NativeMemoryRecorderApiImpl module = NativeMemoryRecorderApiImpl.getInstance();

    @Test
    public void beansOfEveryModuleGetNullAndAreReleased() {
        assertEquals("NativeDump", module.getModuleName());

        for (int moduleCode : new int[] {1191182336, 42}) {
            ModuleBean bean = ModuleBean.obtain(moduleCode, 1);
            assertNull(module.getDataFromModule(bean));
            // The pool hands out the last bean released first, so getting the same instance back
            // proves release was called.
            assertSame(bean, ModuleBean.obtain(0, 0));

            bean = ModuleBean.obtain(moduleCode, 1);
            module.sendDataToModule(bean, new Callback<Object>() {
            });
            assertSame(bean, ModuleBean.obtain(0, 0));
        }
        assertNull(module.getDataFromModule(null));
    }
}
