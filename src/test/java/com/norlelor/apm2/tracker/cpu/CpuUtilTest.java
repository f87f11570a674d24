package com.norlelor.apm2.tracker.cpu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

/** Runs outside Robolectric, so CpuUtil's formatter is made here, under the locale set. */
public class CpuUtilTest {
    @Test
    public void getUsedRoundsUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(33.3f, CpuUtil.getUsed(33.333f), 0f);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
