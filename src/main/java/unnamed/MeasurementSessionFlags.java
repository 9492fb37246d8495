/*
 * Registers three boolean session flags, each defaulting to true, under one package-scoped
 * factory; sessions are always reported enabled, while the reset check reads the one flag kept in
 * a field.
 */
package unnamed;

public final class MeasurementSessionFlags implements SessionCheckFlags {
    public static final ConfigFlag<Boolean> CHECK_ON_RESET_AND_ENABLE;

    static {
        FlagFactory factory = new FlagFactory(ConfigUris.forPackage("com.google.android.gms.measurement"));
        CHECK_ON_RESET_AND_ENABLE = factory.createBoolean("measurement.client.sessions.check_on_reset_and_enable2", true);
        // These two flags are created but their handles are discarded, so nothing here reads them.
        factory.createBoolean("measurement.client.sessions.check_on_startup", true);
        factory.createBoolean("measurement.client.sessions.start_session_before_view_screen", true);
    }

    @Override
    public final boolean isSessionsEnabled() {
        return true;
    }

    @Override
    public final boolean isCheckOnResetEnabled() {
        return CHECK_ON_RESET_AND_ENABLE.getValue().booleanValue();
    }
}
