/*
 * Exposes a process-wide singleton whose get() returns the SessionsConfig from a memoize-wrapped
 * supplier of DefaultSessionsConfig; both static methods route through that instance.
 */
package unnamed;

public final class ExportFeatureGate implements com.google.common.base.Supplier<SessionCheckFlags> {
    private static final ExportFeatureGate INSTANCE = new ExportFeatureGate();
    private final com.google.common.base.Supplier<SessionCheckFlags> configSupplier = com.google.common.base.Suppliers.memoize(com.google.common.base.Suppliers.ofInstance(new MeasurementSessionFlags()));

    public static boolean initialize() {
        // The result of isCompiled() is discarded, and the method always returns true.
        INSTANCE.get().isSessionsEnabled();
        return true;
    }

    public static boolean isEnabled() {
        return INSTANCE.get().isCheckOnResetEnabled();
    }

    @Override
    public final SessionCheckFlags get() {
        return configSupplier.get();
    }
}
