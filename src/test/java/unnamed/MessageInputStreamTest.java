/*
 * Checks a stream that serves a protobuf message's wire bytes. Draining writes them all, and reads
 * take them whole or in parts. Once the bytes are used up, the stream is empty and the message can
 * no longer be fetched.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.protobuf.StringValue;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A message stream drains or reads its message's wire bytes once, whole or in parts. */
@RunWith(RobolectricTestRunner.class)
public class MessageInputStreamTest {
    @Test
    public void drainsReadsAndPartiallyReadsTheSerializedMessage() throws Exception {
        StringValue message = StringValue.of("hello grpc");
        byte[] wire = message.toByteArray();

        MessageInputStream drained = new MessageInputStream(message, StringValue.parser());
        // Before any read, available equals the full serialized length.
        assertEquals(wire.length, drained.available());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(wire.length, drained.drainTo(out));
        assertArrayEquals(wire, out.toByteArray());
        assertEquals(0, drained.available());
        // Once drained, nothing is left: read answers -1 and the message can no longer be fetched.
        assertEquals(-1, drained.read());
        assertThrows(IllegalStateException.class, drained::getMessage);

        byte[] whole = new byte[wire.length + 4];
        // Reading at offset 2 into a larger buffer returns just the message length.
        assertEquals(wire.length, new MessageInputStream(message, StringValue.parser()).read(whole, 2, whole.length - 2));
        assertArrayEquals(wire, java.util.Arrays.copyOfRange(whole, 2, 2 + wire.length));

        MessageInputStream parts = new MessageInputStream(message, StringValue.parser());
        byte[] head = new byte[3];
        assertEquals(3, parts.read(head, 0, 3));
        assertEquals(wire.length - 3, parts.available());
        // The single-byte read returns the next byte unsigned, hence the & 0xff.
        assertEquals(wire[3] & 0xff, parts.read());
        assertEquals(StringValue.parser(), parts.getMessageType());
        // LongAdder exists on this runtime, so the counter reports itself available.
        assertEquals(true, LongAdderCounter.isAvailable());
    }
}
