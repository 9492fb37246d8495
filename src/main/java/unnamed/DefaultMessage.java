/*
 * A message type with one shared default instance, registered through g when the class loads;
 * parseFrom hands that instance, the data and the extension registry to q, and l answers numbered
 * requests.
 */
package unnamed;

public final class DefaultMessage extends h72<DefaultMessage, cs1> implements mg1 {
    static final DefaultMessage DEFAULT_INSTANCE = new DefaultMessage();

    private int flags;

    static {
        g(DefaultMessage.class, DEFAULT_INSTANCE);
    }

    private DefaultMessage() {
    }

    public static DefaultMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DefaultMessage parseFrom(f62 data,
                                           v62 extensionRegistry) throws qf1 {
        return q(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    @Override
    protected final Object l(int i, Object obj, Object obj2) {
        // The switch works on i - 1, so i = 4 reaches case 3 and yields a new message, while i = 6
        // reaches case 5 and returns the shared default.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objects = {""};
                return f(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new DefaultMessage();
            case 4:
                return new cs1(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
