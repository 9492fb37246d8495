/*
 * Abstract holder of a timestamp, a TransportContext payload and an EventRecord; create always
 * returns a PersistedEvent.
 */
package unnamed;

import com.google.android.datatransport.runtime.TransportContext;

public abstract class TimestampedPayload {
    public static TimestampedPayload create(long timestamp, TransportContext payload, EventRecord metadata) {
        return new PersistedEvent(timestamp, payload, metadata);
    }

    public abstract TransportContext getPayload();
    public abstract EventRecord getMetadata();
    public abstract long getTimestamp();
}
