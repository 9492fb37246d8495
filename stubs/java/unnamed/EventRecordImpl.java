/*
 * Library internal of transport-runtime (the generated value class of an event), written from
 * EventRecord: holds the fields its builder sets; a build with a required field missing is refused.
 */
package unnamed;

import com.google.android.datatransport.runtime.EncodedPayload;

import java.util.Map;
import java.util.Objects;

final class EventRecordImpl extends EventRecord {
    private final String transportName;
    private final Integer code;
    private final EncodedPayload encodedPayload;
    private final long eventMillis;
    private final long uptimeMillis;
    private final Map<String, String> properties;

    private EventRecordImpl(String transportName, Integer code, EncodedPayload encodedPayload,
                            long eventMillis, long uptimeMillis, Map<String, String> properties) {
        this.transportName = transportName;
        this.code = code;
        this.encodedPayload = encodedPayload;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.properties = properties;
    }

    @Override
    public String getTransportName() {
        return transportName;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public EncodedPayload getEncodedPayload() {
        return encodedPayload;
    }

    @Override
    public long getEventMillis() {
        return eventMillis;
    }

    @Override
    public long getUptimeMillis() {
        return uptimeMillis;
    }

    @Override
    protected Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EventRecord)) {
            return false;
        }
        EventRecord that = (EventRecord) o;
        return transportName.equals(that.getTransportName()) && Objects.equals(code, that.getCode())
                && encodedPayload.equals(that.getEncodedPayload()) && eventMillis == that.getEventMillis()
                && uptimeMillis == that.getUptimeMillis() && properties.equals(that.getProperties());
    }

    @Override
    public int hashCode() {
        return Objects.hash(transportName, code, encodedPayload, eventMillis, uptimeMillis, properties);
    }

    @Override
    public String toString() {
        return "EventRecord{transportName=" + transportName + ", code=" + code + ", encodedPayload="
                + encodedPayload + ", eventMillis=" + eventMillis + ", uptimeMillis=" + uptimeMillis
                + ", properties=" + properties + "}";
    }

    static final class Builder extends EventRecord.EventRecordBuilder {
        private String transportName;
        private Integer code;
        private EncodedPayload encodedPayload;
        private Long eventMillis;
        private Long uptimeMillis;
        private Map<String, String> properties;

        @Override
        public EventRecord.EventRecordBuilder setTransportName(String transportName) {
            this.transportName = Objects.requireNonNull(transportName, "Null transportName");
            return this;
        }

        @Override
        public EventRecord.EventRecordBuilder setCode(Integer code) {
            this.code = code;
            return this;
        }

        @Override
        public EventRecord.EventRecordBuilder setEncodedPayload(EncodedPayload encodedPayload) {
            this.encodedPayload = Objects.requireNonNull(encodedPayload, "Null encodedPayload");
            return this;
        }

        @Override
        public EventRecord.EventRecordBuilder setEventMillis(long millis) {
            this.eventMillis = millis;
            return this;
        }

        @Override
        public EventRecord.EventRecordBuilder setUptimeMillis(long uptimeMillis) {
            this.uptimeMillis = uptimeMillis;
            return this;
        }

        @Override
        protected EventRecord.EventRecordBuilder setProperties(Map<String, String> properties) {
            this.properties = Objects.requireNonNull(properties, "Null properties");
            return this;
        }

        @Override
        protected Map<String, String> getMutableProperties() {
            if (properties == null) {
                throw new IllegalStateException("Property \"properties\" has not been set");
            }
            return properties;
        }

        @Override
        public EventRecord build() {
            String missing = "";
            if (transportName == null) {
                missing += " transportName";
            }
            if (encodedPayload == null) {
                missing += " encodedPayload";
            }
            if (eventMillis == null) {
                missing += " eventMillis";
            }
            if (uptimeMillis == null) {
                missing += " uptimeMillis";
            }
            if (properties == null) {
                missing += " properties";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new EventRecordImpl(transportName, code, encodedPayload, eventMillis, uptimeMillis, properties);
        }
    }
}
