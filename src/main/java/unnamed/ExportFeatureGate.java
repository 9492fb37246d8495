/*
 * Exposes a process-wide singleton whose get() returns the SessionsConfig from a memoize-wrapped
 * supplier of DefaultSessionsConfig; both static methods route through that instance.
 */
package unnamed;

public final class ExportFeatureGate implements Provider2<SessionsConfig> {
    private static final ExportFeatureGate INSTANCE = new ExportFeatureGate();
    private final Provider2<SessionsConfig> configSupplier = ProviderUtils.memoize(ProviderUtils.wrap(new DefaultSessionsConfig()));

    public static boolean initialize() {
        // The result of isCompiled() is discarded, and the method always returns true.
        INSTANCE.get().isCompiled();
        return true;
    }

    public static boolean isEnabled() {
        return INSTANCE.get().isEnabled();
    }

    @Override
    public final SessionsConfig get() {
        return configSupplier.get();
    }
}
