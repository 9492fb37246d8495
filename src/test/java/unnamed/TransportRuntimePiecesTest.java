/*
 * Exercises data-transport runtime helpers through their static entry points. Retries pair a
 * function with a strategy that gives the next input or null to stop, bounded by a maximum attempt
 * count. A memoizing provider wraps a counting delegate. Events are built with a builder, compared
 * after round-trips through toBuilder, and wrapped with a timestamp and a TransportContext into a
 * stored form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.TransportContext;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data-transport runtime pieces: retries, the memoizing provider, events and their stored form. */
@RunWith(RobolectricTestRunner.class)
public class TransportRuntimePiecesTest {

    @Test
    public void retriesFollowTheStrategyUntilItStopsOrAttemptsRunOut() {
        List<Integer> tried = new ArrayList<>();
        // the strategy asks for the next input while the result is odd
        String result = RetryUtil.applyRepeatedly(5, 1, in -> {
            tried.add(in);
            return in < 4 ? "odd" : "even";
        }, (in, res) -> res.equals("odd") ? in + 1 : null);
        assertEquals("even", result);
        assertEquals(List.of(1, 2, 3, 4), tried);

        tried.clear();
        // The strategy never returns null here, so only the limit of 2 attempts stops it, after
        // inputs 1 and 2.
        RetryUtil.applyRepeatedly(2, 1, in -> {
            tried.add(in);
            return "odd";
        }, (in, res) -> in + 1);
        assertEquals(List.of(1, 2), tried);
    }

    @Test
    public void singletonProviderAsksItsDelegateOnce() {
        AtomicInteger calls = new AtomicInteger();
        Provider<Object> delegate = () -> "made-" + calls.incrementAndGet();
        Provider<Object> provider = SingletonProvider.of(delegate);
        assertEquals("made-1", provider.get());
        assertEquals("made-1", provider.get());
        assertEquals(1, calls.get());
        // Wrapping a provider that already memoizes returns that same provider.
        assertSame(provider, SingletonProvider.of((Provider<Object>) provider));
    }

    @Test
    public void eventsKeepTheirPropertiesAndStoredEventsCompareByAllFields() {
        EventRecord event = EventRecord.newBuilder()
                .setTransportName("log")
                .setEncodedPayload(new EncodedPayload(Encoding.of("json"), "{}".getBytes(StandardCharsets.UTF_8)))
                .setEventMillis(10)
                .setUptimeMillis(20)
                .putInt("count", 3)
                .putString("source", "feed")
                .build();
        assertEquals(3, event.getInt("count"));
        assertEquals("feed", event.getString("source"));
        // Missing keys read as an empty string or as 0L rather than failing.
        assertEquals("", event.getString("missing"));
        assertEquals(0L, event.getLong("missing"));
        assertEquals(event, event.toBuilder().build());
        // Changing a property's value makes the rebuilt event unequal to the original.
        assertNotEquals(event, event.toBuilder().putLong("count", 4).build());

        try {
            // build needs a payload and both times; with only a transport name it throws
            // IllegalStateException.
            EventRecord.newBuilder().setTransportName("log").build();
            fail("an event without payload and times was built");
        } catch (IllegalStateException expected) {
        }

        TransportContext context = TransportContext.builder().setBackendName("cct").build();
        TimestampedPayload stored = TimestampedPayload.create(7, context, event);
        assertEquals(7, stored.getTimestamp());
        // The event is kept as the same object, not copied.
        assertSame(event, stored.getMetadata());
        assertEquals(stored, TimestampedPayload.create(7, context, event));
        // Stored events compare by every field, so timestamps 7 and 8 differ even with the same
        // context and event.
        assertNotEquals(stored, TimestampedPayload.create(8, context, event));
    }
}
