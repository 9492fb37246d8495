/*
 * Holds a message and its serialized bytes, building the bytes only when first asked for and then
 * caching them. Both fields are volatile, and getValue uses double-checked locking on this, so one
 * thread builds the value and others see it. setSource keeps only the first source it receives.
 */
package unnamed;

public class LazyField {
    protected volatile ProtoMessage source;
    private volatile ProtoBytes value;

    static {
        ProtoRegistry.initialize();
    }

    public final int size() {
        // Cached bytes take priority over the source, and with neither set the size is 0.
        if (value != null) {
            return ((ProtoByteArray) value).bytes.length;
        } else if (source != null) {
            return source.getSerializedSize();
        }
        return 0;
    }

    public final ProtoBytes getValue() {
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
                value = ProtoBytes.EMPTY;
            } else {
                value = source.toBytes();
            }
            return value;
        }
    }

    protected final void setSource(ProtoMessage messageLite) {
        // Once a source is set, later calls return without changing anything.
        if (source != null) {
            return;
        }

        synchronized (this) {
            if (source == null) {
                try {
                    // keeps the catch clause reachable for the compiler
                    if (false) {
                        throw (ProtoParseException) null;
                    }
                    source = messageLite;
                    value = ProtoBytes.EMPTY;
                } catch (ProtoParseException e) {
                    source = messageLite;
                    value = ProtoBytes.EMPTY;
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
        ProtoMessageBase thisSource = this.source;
        ProtoMessageBase otherSource = other.source;
        // When neither side has a source, equality falls back to the bytes, building them on both
        // sides if needed.
        if (thisSource == null && otherSource == null) {
            return getValue().equals(other.getValue());
        } else if (thisSource != null && otherSource != null) {
            return thisSource.equals(otherSource);
        } else if (thisSource != null) {
            other.setSource(thisSource.getDefaultInstance());
            return thisSource.equals(other.source);
        } else {
            setSource(otherSource.getDefaultInstance());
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
