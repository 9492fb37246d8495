/*
 * Holds an event code and an event time in milliseconds, with a bit field recording which of the
 * two has been set. Generic requests from the base class are answered through v.
 */
package unnamed;

public final class EventMessage2 extends zl2<EventMessage2, fh2> implements fn2 {
    /**
     * Shared empty instance: it is registered with the base class in the static block, and it is
     * returned by newBuilder's receiver and for methodId 6.
     */
    static final EventMessage2 DEFAULT_INSTANCE = new EventMessage2();
    int bitField0;
    int eventCode;
    long eventTimeMillis;

    static {
        zl2.t(EventMessage2.class, DEFAULT_INSTANCE);
    }

    private EventMessage2() {
    }

    // Answers the generated-message operations requested by the base class
    @Override
    protected final Object v(int methodId, Object obj, Object obj2) {
        // The switch is keyed on methodId minus one, so methodId 4 lands in case 3 and creates a
        // new message, and 5 creates a builder.
        switch (methodId - 1) {
            case 3:
                return new EventMessage2();
            case 4:
                return new fh2(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = {"", "", ""};
                return zl2.u(DEFAULT_INSTANCE, "", objects);
        }
    }

    public static fh2 newBuilder() {
        return (fh2) DEFAULT_INSTANCE.q();
    }

    static void setEventCode(EventMessage2 message, int eventCode) {
        // Bit 1 marks eventCode as set, so hasEventCode can tell an explicit 0 from the field's
        // default 0.
        message.bitField0 |= 1;
        message.eventCode = eventCode;
    }

    static void setEventTimeMillis(EventMessage2 message, long eventTimeMillis) {
        // Bit 2 marks the time; after both setters have run, bitField0 is 3.
        message.bitField0 |= 2;
        message.eventTimeMillis = eventTimeMillis;
    }

    public final boolean hasEventCode() {
        return (this.bitField0 & 1) != 0;
    }

    public final int getEventCode() {
        return this.eventCode;
    }

    public final boolean hasEventTimeMillis() {
        return (this.bitField0 & 2) != 0;
    }

    public final long getEventTimeMillis() {
        return this.eventTimeMillis;
    }
}
