/*
 * Library internal of Play services base (the feature the client-telemetry API asks of the service), written from
 * TelemetryClient and TelemetryClient2: one feature, "CLIENT_TELEMETRY" version 1.
 */
package unnamed;

import com.google.android.gms.common.Feature;

final class ApiFeatures {
    static final Feature DEFAULT = new Feature("CLIENT_TELEMETRY", 1L);
    static final Feature[] TELEMETRY = {DEFAULT};

    private ApiFeatures() {
    }
}
