/*
 * An immutable value pairing a stored id with a TransportContext and an EventRecord, exposed
 * through the TimestampedPayload accessors. getTimestamp returns the id, getPayload the context
 * and getMetadata the event. Equality and hashing cover all three.
 */
package unnamed;

import com.google.android.datatransport.runtime.TransportContext;

import java.util.Objects;

final class PersistedEvent extends TimestampedPayload {
    private final long persistedId;
    private final TransportContext transportContext;
    private final EventRecord event;

    PersistedEvent(long persistedId, TransportContext transportContext, EventRecord event) {
        this.persistedId = persistedId;

        // Both references are checked here, so equals and hashCode can dereference them without
        // null checks. A null throws NullPointerException with the given message.
        this.transportContext = Objects.requireNonNull(
                transportContext, "Null transportContext");
        this.event = Objects.requireNonNull(event, "Null event");
    }

    @Override
    public EventRecord getMetadata() {
        return this.event;
    }

    @Override
    public long getTimestamp() {
        return this.persistedId;
    }

    @Override
    public TransportContext getPayload() {
        return this.transportContext;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof TimestampedPayload) {
            TimestampedPayload that = (TimestampedPayload) o;
            return this.persistedId == that.getTimestamp()
                    && this.transportContext.equals(that.getPayload())
                    && this.event.equals(that.getMetadata());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        long id = this.persistedId;
        int h = 1;
        h *= 1000003;
        // Folds the 64-bit id into an int by XOR-ing its two halves: an id of 1L << 32 becomes 1.
        h ^= (int) (id ^ (id >>> 32));
        h *= 1000003;
        h ^= this.transportContext.hashCode();
        h *= 1000003;
        return h ^ this.event.hashCode();
    }

    public String toString() {
        return "PersistedEvent{"
                + "id="
                + this.persistedId
                + ", "
                + "transportContext="
                + this.transportContext
                + ", "
                + "event="
                + this.event
                + "}";
    }
}
