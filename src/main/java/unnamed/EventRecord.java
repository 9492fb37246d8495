/*
 * An event with a transport name, an optional code, a payload, wall-clock and uptime timestamps
 * and a string property map. Numbers are kept as decimal strings: the builder's putInt and putLong
 * write them, and getInt and getLong parse them back. New instances come from
 * EventRecordImpl.Builder, either empty through newBuilder or copied from an existing event
 * through toBuilder.
 */
package unnamed;

import com.google.android.datatransport.runtime.EncodedPayload;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class EventRecord {

    public abstract String getTransportName();

    @Nullable
    public abstract Integer getCode();

    public abstract EncodedPayload getEncodedPayload();

    public abstract long getEventMillis();

    public abstract long getUptimeMillis();

    protected abstract Map<String, String> getProperties();

    /**
     * Returns a read-only view of the event's properties.
     */
    public final Map<String, String> getReadOnlyProperties() {
        return Collections.unmodifiableMap(getProperties());
    }

    /**
     * A missing key reads as an empty string, never null.
     */
    public final String getString(String key) {

        String value = getProperties().get(key);

        if (value == null) {
            return "";
        }

        return value;
    }

    /**
     * A missing key reads as 0. A stored value that is not a decimal int makes Integer.valueOf
     * throw NumberFormatException, for example 3000000000 written with putLong.
     */
    public final int getInt(String key) {

        String value = getProperties().get(key);

        if (value == null) {
            return 0;
        }

        return Integer.valueOf(value);
    }

    /**
     * A missing key reads as 0; a non-numeric value throws NumberFormatException.
     */
    public final long getLong(String key) {

        String value = getProperties().get(key);

        if (value == null) {
            return 0;
        }

        return Long.valueOf(value);
    }

    /**
     * Returns an empty builder.
     */
    public static EventRecordBuilder newBuilder() {
        EventRecordImpl.Builder builder = new EventRecordImpl.Builder();
        // Seeds an empty HashMap so the put helpers have a map to write into; every other field is
        // left for the caller to set.
        builder.setProperties(new HashMap<>());
        return builder;
    }

    /**
     * Returns a builder populated with the values of this event.
     */
    public EventRecordBuilder toBuilder() {
        EventRecordImpl.Builder builder = new EventRecordImpl.Builder();
        builder.setTransportName(this.getTransportName());
        builder.setCode(this.getCode());
        builder.setEncodedPayload(this.getEncodedPayload());
        builder.setEventMillis(this.getEventMillis());
        builder.setUptimeMillis(this.getUptimeMillis());
        // Copies the properties into a new HashMap, so puts on the builder never change this
        // event's map.
        builder.setProperties(new HashMap<>(this.getProperties()));
        return builder;
    }

    /**
     * Builder for {@link EventRecord} objects.
     */
    public abstract static class EventRecordBuilder {

        /** Add a String key-value event property. */
        public final EventRecordBuilder putString(String key, String value) {
            getMutableProperties().put(key, value);
            return this;
        }

        /** Add an integer key-value event property. */
        public final EventRecordBuilder putInt(String key, int value) {
            getMutableProperties().put(key, String.valueOf(value));
            return this;
        }

        /** Add a long key-value event property. */
        public final EventRecordBuilder putLong(String key, long value) {
            getMutableProperties().put(key, String.valueOf(value));
            return this;
        }

        public abstract EventRecordBuilder setTransportName(String transportName);

        public abstract EventRecordBuilder setCode(Integer code);

        public abstract EventRecordBuilder setEncodedPayload(EncodedPayload encodedPayload);

        public abstract EventRecordBuilder setEventMillis(long millis);

        public abstract EventRecordBuilder setUptimeMillis(long uptimeMillis);

        protected abstract EventRecordBuilder setProperties(Map<String, String> properties);

        /**
         * Returns the map installed by setProperties, which the put helpers write into.
         */
        protected abstract Map<String, String> getMutableProperties();

        public abstract EventRecord build();
    }
}
