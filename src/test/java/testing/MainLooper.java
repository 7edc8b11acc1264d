/*
 * Polls a condition while draining Robolectric's main looper, so a test can wait for work that
 * background threads post there.
 */
package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Network answers and RxJava results reach Robolectric's paused main looper. */
public final class MainLooper {

    /** Runs the main looper until the condition holds; fails after timeoutMillis. */
    public static void await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only while the condition fails, so a condition that already
            // holds returns at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
