/*
 * Holds a message and its serialized bytes, building the bytes only when first asked for and then
 * caching them. Both fields are volatile, and getValue uses double-checked locking on this, so one
 * thread builds the value and others see it. setSource keeps only the first source it receives.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

public class LazyField {
    protected volatile MessageLite source;
    private volatile ByteString value;

    static {
        ExtensionRegistryLite.getEmptyRegistry();
    }

    public final int size() {
        // Cached bytes take priority over the source, and with neither set the size is 0.
        if (value != null) {
            return value.size();
        } else if (source != null) {
            return source.getSerializedSize();
        }
        return 0;
    }

    public final ByteString getValue() {
        // Fast path without locking, since volatile makes a value written by another thread
        // visible here.
        if (value != null) {
            return value;
        }

        synchronized (this) {
            // Checked again under the lock because another thread may have set value between the
            // first check and taking the monitor.
            if (value != null) {
                return value;
            }
            // With no source, value becomes the empty bytes rather than staying null, so later
            // calls take the fast path.
            if (source == null) {
                value = ByteString.EMPTY;
            } else {
                value = source.toByteString();
            }
            return value;
        }
    }

    protected final void setSource(MessageLite messageLite) {
        // Once a source is set, later calls return without changing anything.
        if (source != null) {
            return;
        }

        synchronized (this) {
            if (source == null) {
                try {
                    // keeps the catch clause reachable for the compiler
                    if (false) {
                        throw (InvalidProtocolBufferException) null;
                    }
                    source = messageLite;
                    value = ByteString.EMPTY;
                } catch (InvalidProtocolBufferException e) {
                    source = messageLite;
                    value = ByteString.EMPTY;
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LazyField)) {
            return false;
        }
        LazyField other = (LazyField) obj;
        MessageLite thisSource = this.source;
        MessageLite otherSource = other.source;
        // When neither side has a source, equality falls back to the bytes, building them on both
        // sides if needed.
        if (thisSource == null && otherSource == null) {
            return getValue().equals(other.getValue());
        } else if (thisSource != null && otherSource != null) {
            return thisSource.equals(otherSource);
        } else if (thisSource != null) {
            other.setSource(thisSource.getDefaultInstanceForType());
            return thisSource.equals(other.source);
        } else {
            setSource(otherSource.getDefaultInstanceForType());
            return source.equals(otherSource);
        }
    }

    @Override
    public int hashCode() {
        // A constant hash keeps equal instances hashing alike however equals decided, but every
        // instance lands in the same bucket.
        return 1;
    }
}
