/*
 * Checks the backend value builders. A log event carries either text or bytes, plus an optional
 * status code, and is built only once its start time, end time and duration are all set. Two
 * events built from equal content, including equal byte arrays, compare equal. Client info leaves
 * its app info null when no app info was set.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The CCT backend's value pieces: log events and client info. */
@RunWith(RobolectricTestRunner.class)
public class CctBackendPiecesTest {

    @Test
    public void logEventsNeedTheirTimesAndCarryTextOrBytes() {
        DataRecord text = DataRecord.ofString("opened").setStartTime(1).setEndTime(2).setDuration(1).build();
        assertEquals("opened", text.getMessage());
        assertNull(text.getBytes());
        DataRecord bytes = DataRecord.ofBytes(new byte[] {1, 2}).setStartTime(1).setEndTime(2).setDuration(1)
                .setStatusCode(200).build();
        assertArrayEquals(new byte[] {1, 2}, bytes.getBytes());
        assertEquals(Integer.valueOf(200), bytes.getStatusCode());
        // A separate builder with the same bytes, times and status code gives an equal record, so
        // the bytes are compared by content and not by array identity.
        assertEquals(bytes, DataRecord.ofBytes(new byte[] {1, 2}).setStartTime(1).setEndTime(2).setDuration(1)
                .setStatusCode(200).build());
        assertNotEquals(text, bytes);
        try {
            // Only the start time is set here, so build throws IllegalStateException rather than
            // returning a partial event.
            DataRecord.ofString("late").setStartTime(1).build();
            fail("an event without end time and duration was built");
        } catch (IllegalStateException expected) {
        }

        ClientInfo info = ClientInfo.builder().setPlatform(ClientInfo.ClientPlatform.ANDROID_FIREBASE).build();
        assertEquals(ClientInfo.ClientPlatform.ANDROID_FIREBASE, info.getPlatform());
        // App info was never set on the builder, so it reads back as null.
        assertNull(info.getAppInfo());
    }
}
