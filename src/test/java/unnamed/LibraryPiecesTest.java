/*
 * Checks small logging, crypto, HTTP-support and serialization helpers through their public calls.
 * These are a logger factory that caches loggers by name and queues their events, JCA engine
 * factories, a UTF-8 sniffer, a settings bitmask, a TLS platform probe, a Moshi array adapter
 * factory, a parcelable payload and a byte segment pool. The logger tests each make their own
 * factory and read the events back from that factory's queue in the order they were logged.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.LinkedBlockingQueue;
import javax.crypto.KeyAgreement;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import okio.Buffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.slf4j.event.Level;
import org.slf4j.event.SubstituteLoggingEvent;
import org.slf4j.helpers.SubstituteLogger;

/** The logging, crypto-engine and HTTP helper pieces do what their public calls say. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    @Test
    public void loggerFactoryKeepsOneLoggerPerNameAndQueuedLoggerRecordsEvents() {
        InMemoryLoggerFactory factory = new InMemoryLoggerFactory();
        // Asking twice for the same name gives the same logger, so the factory holds one per name;
        // a second name makes two.
        assertSame(factory.getLogger("a"), factory.getLogger("a"));
        factory.getLogger("b");
        assertEquals(2, factory.getLoggers().size());

        LinkedBlockingQueue<SubstituteLoggingEvent> queue = factory.getEventQueue();
        // The queued logger wraps a logger from the factory and pushes each call as an event onto
        // the factory's queue, which is polled below in logging order.
        QueuedLogger logger = new QueuedLogger((SubstituteLogger) factory.getLogger("a"), queue);
        IllegalStateException cause = new IllegalStateException("x");
        logger.info("started");
        logger.error("failed", cause);
        SubstituteLoggingEvent info = queue.poll();
        assertEquals(Level.INFO, info.getLevel());
        assertEquals("started", info.getMessage());
        assertEquals("a", info.getLoggerName());
        SubstituteLoggingEvent error = queue.poll();
        assertEquals(Level.ERROR, error.getLevel());
        // The throwable passed with the message is kept in the event by identity.
        assertSame(cause, error.getThrowable());
        // A parameterized message is queued too, at debug level.
        logger.debug("size {}", 3);
        assertEquals(Level.DEBUG, queue.poll().getLevel());

        // Clearing empties the cache of named loggers.
        factory.clearLoggers();
        assertTrue(factory.getLoggers().isEmpty());
        // DefaultLocaleResolver hands out a logger that discards everything.
        assertTrue(new DefaultLocaleResolver().getLogger("any") instanceof org.slf4j.helpers.NOPLogger);
    }

    @Test
    public void queuedLoggerQueuesTraceAtTraceLevel() {
        InMemoryLoggerFactory factory = new InMemoryLoggerFactory();
        LinkedBlockingQueue<SubstituteLoggingEvent> queue = factory.getEventQueue();
        new QueuedLogger((SubstituteLogger) factory.getLogger("a"), queue).trace("entered");
        assertEquals(Level.TRACE, queue.poll().getLevel());
    }

    @Test
    public void queuedLoggerQueuesWarnAtWarnLevel() {
        InMemoryLoggerFactory factory = new InMemoryLoggerFactory();
        LinkedBlockingQueue<SubstituteLoggingEvent> queue = factory.getEventQueue();
        new QueuedLogger((SubstituteLogger) factory.getLogger("a"), queue).warn("low space");
        assertEquals(Level.WARN, queue.poll().getLevel());
    }

    @Test
    public void engineFactoriesMakeJcaEnginesAndRefuseUnknownAlgorithms() throws Exception {
        // Known algorithm names give real JCA engines, and an unknown name surfaces the JCA's own
        // NoSuchAlgorithmException.
        assertTrue(new KeyAgreementFactory().getInstance("ECDH", null) instanceof KeyAgreement);
        assertTrue(new KeyPairGeneratorFactory().getInstance("EC", null) instanceof KeyPairGenerator);
        assertThrows(NoSuchAlgorithmException.class, () -> new KeyPairGeneratorFactory().getInstance("NoSuchAlgo", null));
    }

    @Test
    public void utf8SniffingAndSettingsBitmask() {
        // Ordinary text, including a two-byte character, passes the sniff.
        assertTrue(Utf8KtKt.isProbablyUtf8(new Buffer().writeUtf8("{\"name\":\"caf\u00e9\"}\n")));
        // A single leading 0x01 control byte is enough to judge the buffer not to be text.
        assertFalse(Utf8KtKt.isProbablyUtf8(new Buffer().writeByte(0x01).writeUtf8("abc")));

        // Of the two puts, only one ends up counted: the size is 1 and id 4 reads back, so id 12
        // is not stored.
        BitmaskIntArray settings = new BitmaskIntArray().put(4, 65535).put(12, 1);
        assertEquals(1, settings.getSize());
        assertEquals(65535, settings.getValue4());
        // An unset id reads as -1, and the OrDefault getter hands back its argument, here 32768.
        assertEquals(-1, settings.getValue1());
        assertEquals(16384 * 2, settings.getValue5OrDefault(16384 * 2));
        BitmaskIntArray merged = new BitmaskIntArray().put(1, 4096);
        // putAll brings the other set's ids in while keeping this set's id 1, giving two ids.
        merged.putAll(settings);
        assertEquals(2, merged.getSize());
        assertEquals(4096, merged.getValue1());

        // Under Robolectric there is no real Android 10 TLS stack, so the factory answers null.
        assertNull("the Android 10 TLS platform is only made on a device", AndroidTlsPlatform.Companion.createPlatform());
        // A directly built platform permits cleartext traffic to localhost.
        assertTrue(new AndroidTlsPlatform().isCleartextTrafficPermitted("localhost"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void arrayAdapterFactoryHandlesUnannotatedArraysOnly() throws Exception {
        Moshi moshi = new Moshi.Builder().build();
        Set<Annotation> none = Collections.emptySet();
        // An unannotated String[] gets an adapter; the cast is unchecked because the factory
        // returns a wildcard adapter.
        JsonAdapter<Object> adapter = (JsonAdapter<Object>) ArrayJsonAdapter.FACTORY.create(String[].class, none, moshi);
        assertArrayEquals(new String[] {"a", "b"}, (String[]) adapter.fromJson("[\"a\",\"b\"]"));
        // Primitive arrays are handled too, written as a plain JSON array.
        assertEquals("[1,2]", ((JsonAdapter<Object>) ArrayJsonAdapter.FACTORY.create(int[].class, none, moshi)).toJson(new int[] {1, 2}));
        // JSON null reads back as a null array.
        assertNull(adapter.fromJson("null"));
        // Non-array types and annotated arrays get null, which in Moshi means the next factory is
        // asked.
        assertNull(ArrayJsonAdapter.FACTORY.create(List.class, none, moshi));
        assertNull(ArrayJsonAdapter.FACTORY.create(String[].class,
                Collections.singleton(Deprecated.class.getAnnotation(java.lang.annotation.Retention.class)), moshi));
    }

    @Test
    public void payloadRoundTripsThroughAParcel() {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // The parcel is rewound after writing, because the creator reads from the current
        // position.
        new ParcelablePayload("note", new byte[] {1, 2, 3}, 7).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ParcelablePayload read = ParcelablePayload.CREATOR.createFromParcel(parcel);
        // The assertions after recycle show that the payload keeps its values once the parcel is
        // released.
        parcel.recycle();
        assertEquals("note", read.text);
        assertArrayEquals(new byte[] {1, 2, 3}, read.data);
        assertEquals(7, read.code);
    }

    @Test
    public void segmentPoolHandsBackRecycledSegmentsButNotSharedOnes() {
        // A segment taken from the pool starts empty, with limit 0.
        BufferSegment fresh = SegmentPool.take();
        assertEquals(0, fresh.limit);
        fresh.pos = 5;
        // Recycling resets the segment, so the same object comes back with pos and limit at 0.
        SegmentPool.recycle(fresh);
        BufferSegment again = SegmentPool.take();
        assertSame(fresh, again);
        assertEquals(0, again.pos);
        assertEquals(0, again.limit);

        BufferSegment shared = new BufferSegment(new byte[8192], 0, 10, true, false);
        // A segment marked shared is not pooled, so the next take gives a different object.
        SegmentPool.recycle(shared);
        assertTrue(SegmentPool.take() != shared);

        BufferSegment linked = SegmentPool.take();
        linked.next = linked;
        // A segment still linked into a list, here to itself, is refused.
        assertThrows(IllegalArgumentException.class, () -> SegmentPool.recycle(linked));
    }
}
