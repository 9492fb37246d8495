package unnamed;

/**
 * Singleton int value provider.
 */
public final class IntegerProvider implements ValueProvider<Integer> {

    /**
     * @return the generated int value
     */
    public static int getValue() {
        return com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_SchemaVersionFactory.schemaVersion();
    }

    /**
     * @return the singleton instance of this provider
     */
    public static IntegerProvider getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Integer get() {
        return getValue();
    }

    private static final class Holder {
        private static final IntegerProvider INSTANCE = new IntegerProvider();
    }

}
