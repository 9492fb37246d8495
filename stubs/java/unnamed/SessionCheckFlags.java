/*
 * Library internal of Play services measurement (the session flags it checks), written from
 * MeasurementSessionFlags, ExportFeatureGate and FlagsSupplier: only the members they implement and call.
 */
package unnamed;

public interface SessionCheckFlags {
    boolean isSessionsEnabled();

    boolean isCheckOnResetEnabled();
}
