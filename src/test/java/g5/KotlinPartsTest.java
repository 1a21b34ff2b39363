/*
 * Exercises small Kotlin-runtime helpers in g5 from Java: lazy initialisation, the Result failure
 * wrapper, Pair equality, and addSuppressed.
 */
package g5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import kotlin.Lazy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KotlinPartsTest {

    @Test
    public void lazyRunsItsInitialiserOnce() {
        // A one-element array lets the lambda count its runs, and the second getValue must return
        // value1 again.
        int[] runs = {0};
        Lazy lazy = LazyUtils.lazy(() -> "value" + ++runs[0]);
        assertEquals("value1", lazy.getValue());
        assertEquals("value1", lazy.getValue());
        assertEquals(1, runs[0]);
    }

    @Test
    public void failureIsWrappedAndRethrown() {
        IOException error = new IOException("gone");
        // createFailure wraps the exception, and exceptionOrNull returns that same instance while
        // a plain value such as ok is no failure. throwOnFailure passes ok and rethrows the
        // original exception.
        Object failure = ResultKt.createFailure(error);
        assertTrue(Result.isFailure(failure));
        assertSame(error, Result.exceptionOrNull(failure));
        assertNull(Result.exceptionOrNull("ok"));
        ResultKt.throwOnFailure("ok");
        try {
            ResultKt.throwOnFailure(failure);
            fail();
        } catch (Exception e) {
            assertSame(error, e);
        }
    }

    @Test
    public void pairsCompareByTheirParts() {
        // Pairs with a null second part are equal and hash alike, while a different second part
        // makes them unequal.
        Pair pair = PairKt.to(1, null);
        assertEquals(new Pair(1, null), pair);
        assertEquals(new Pair(1, null).hashCode(), pair.hashCode());
        assertNotEquals(PairKt.to(1, "b"), pair);
    }

    @Test
    public void addSuppressedSkipsTheReceiverItself() {
        Exception receiver = new Exception("main");
        Exception other = new Exception("other");
        // Adding the receiver to itself is skipped, so only other ends up suppressed.
        ExceptionUtils.addSuppressed(receiver, receiver);
        ExceptionUtils.addSuppressed(receiver, other);
        assertArrayEquals(new Throwable[] {other}, receiver.getSuppressed());
    }
}
