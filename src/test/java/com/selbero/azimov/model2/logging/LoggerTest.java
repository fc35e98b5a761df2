/*
 * Exercises Logger as an event bus through its static register, unregister and post calls.
 * Listener records the thread of each Ping delivery, so a test can count deliveries and see where
 * they ran. Each test unregisters in a finally block, because a listener left registered would
 * keep receiving posts in later tests.
 */
package com.selbero.azimov.model2.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Logger is the app's event bus: register, unregister and post. */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    public static class Ping {
    }

    public static class Listener {
        /**
         * One entry is added per delivery, so the list's size is the number of Pings received.
         */
        final List<Thread> calls = new ArrayList<>();

        @Subscribe
        public void onPing(Ping ping) {
            calls.add(Thread.currentThread());
        }
    }

    @Test
    public void postReachesRegisteredSubscriberOnly() {
        Listener kept = new Listener();
        Listener dropped = new Listener();
        Logger.register(kept);
        Logger.register(dropped);
        // Only dropped is removed, so the post must reach kept once and dropped never.
        Logger.unregister(dropped);
        try {
            Logger.post(new Ping());
        } finally {
            Logger.unregister(kept);
        }

        assertEquals(1, kept.calls.size());
        assertTrue(dropped.calls.isEmpty());
    }

    @Test
    public void backgroundPostIsDeliveredOnTheMainThread() throws Exception {
        Listener listener = new Listener();
        Logger.register(listener);
        try {
            Thread poster = new Thread(() -> Logger.post(new Ping()));
            poster.start();
            // The join is bounded at 5000 ms so a stuck poster cannot hang the test.
            poster.join(5000);
            // Posting from another thread does not deliver at once: nothing is recorded until the
            // main looper runs its queued work.
            assertTrue(listener.calls.isEmpty());

            ShadowLooper.idleMainLooper();
        } finally {
            Logger.unregister(listener);
        }

        assertEquals(1, listener.calls.size());
        // The single delivery must have run on the main looper's thread, not on the poster thread.
        assertSame(Looper.getMainLooper().getThread(), listener.calls.get(0));
    }

    @Test
    public void unregisteringAnUnknownSubscriberIsIgnored() {
        // The test passes as long as this call throws nothing.
        Logger.unregister(new Listener());
    }
}
