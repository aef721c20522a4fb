/*
 * Polls a condition for up to 20 seconds of wall time. Each round advances the main looper by 20
 * ms, so posted and delayed tasks run, then sleeps 20 ms so that background threads such as
 * request tasks can finish. If the condition never holds, the test fails with the given
 * description.
 */
package com.brisaro.indoorpin.sdk;

import static org.junit.Assert.fail;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Lets time pass on the main looper until the backend's answer has reached the condition, or fails. */
public final class Eventually {

    public static void until(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call())
                return;
        }
        fail("timed out waiting for " + what);
    }
}
