/*
 * Builds an EventMessage through chained setters and clear methods, each returning this. Every
 * mutator takes the same two steps. If a build has happened since the last change, it calls
 * copyOnWrite() once and clears isBuilt. It then passes the value to a static EventMessage
 * accessor that changes this.message.
 */
package unnamed;

final public class RecordBuilder extends AbstractMessageBuilder<EventMessage, RecordBuilder> implements fn2 {

    private RecordBuilder() {
        // Every builder starts from EventMessage.DEFAULT_INSTANCE.
        super(EventMessage.DEFAULT_INSTANCE);
    }

    public final RecordBuilder setLongValue(long value) {
        // Clearing isBuilt after the copy means a chain such as
        // setNameText(...).setDoubleValue(...) copies at most once.
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        EventMessage.access$3000((EventMessage) this.message, value);
        return this;
    }

    public final RecordBuilder setNameText(java.lang.String value) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        EventMessage.access$3100((EventMessage) this.message, value);
        return this;
    }

    public final RecordBuilder setLabelText(java.lang.String value) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        EventMessage.access$3200((EventMessage) this.message, value);
        return this;
    }

    public final RecordBuilder clearLabelText() {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        EventMessage.access$3300((EventMessage) this.message);
        return this;
    }

    public final RecordBuilder setLongValueAlt(long value) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        EventMessage.access$3400((EventMessage) this.message, value);
        return this;
    }

    public final RecordBuilder clearLongValueAlt() {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        EventMessage.access$3500((EventMessage) this.message);
        return this;
    }

    public final RecordBuilder setDoubleValue(double value) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        EventMessage.access$3600((EventMessage) this.message, value);
        return this;
    }

    public final RecordBuilder clearDoubleValue() {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        EventMessage.access$3700((EventMessage) this.message);
        return this;
    }

    /* synthetic */ RecordBuilder(BuilderAccessor accessor) {
        // The BuilderAccessor argument is ignored; it only gives code outside this class a way to
        // reach the private constructor.
        this();
    }
}
