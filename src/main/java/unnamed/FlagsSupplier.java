/*
 * Supplies a SessionCheckFlags value memoized per supplier; the static isEnabled reads
 * isSessionsEnabled from a shared instance.
 */
package unnamed;

public final class FlagsSupplier implements com.google.common.base.Supplier<SessionCheckFlags> {

    private final com.google.common.base.Supplier<SessionCheckFlags> supplier;

    private static final FlagsSupplier INSTANCE = new FlagsSupplier();

    public FlagsSupplier() {
        // The MeasurementSessionFlags object is created here, so each get on this supplier returns
        // that same object.
        com.google.common.base.Supplier<SessionCheckFlags> provider = com.google.common.base.Suppliers.ofInstance(new MeasurementSessionFlags());
        supplier = com.google.common.base.Suppliers.memoize(provider);
    }

    public static boolean isEnabled() {
        return INSTANCE.get().isSessionsEnabled();
    }

    @Override
    public final SessionCheckFlags get() {
        return supplier.get();
    }
}
