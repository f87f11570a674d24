package com.norlelor.apm2.tracker;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Under Robolectric, Android's clock stands still until it is moved: this moves it in step with real time. */
public final class HostClock {
    public static boolean await(CountDownLatch latch, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds && !latch.await(1, TimeUnit.SECONDS); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        return latch.getCount() == 0;
    }
}
