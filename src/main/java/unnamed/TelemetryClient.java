/*
 * Play services API client that sends telemetry data through the API named ClientTelemetry.API.
 * The key, builder and API descriptor are static and shared by every instance. Each send builds a
 * request around a TelemetryRequestFactory that holds the data, passes it to the inherited d and
 * returns the resulting task.
 */
package unnamed;

import android.content.Context;

/**
 * Client that sends telemetry through the "ClientTelemetry.API" API.
 */
public final class TelemetryClient
        extends com.google.android.gms.common.api.e<com.google.android.gms.common.internal.y>
        implements com.google.android.gms.common.internal.x {

    public static final int API_VERSION = 0;

    private static final com.google.android.gms.common.api.a.g<TelemetryClient2> CLIENT_KEY =
            new com.google.android.gms.common.api.a.g<TelemetryClient2>();
    /**
     * CLIENT_KEY and CLIENT_BUILDER must stay declared above API, because static fields initialise
     * in textual order and API reads both.
     */
    private static final com.google.android.gms.common.api.a.a_2<TelemetryClient2, com.google.android.gms.common.internal.y> CLIENT_BUILDER =
            new TelemetryClientBuilder();
    private static final com.google.android.gms.common.api.a<com.google.android.gms.common.internal.y> API =
            new com.google.android.gms.common.api.a<com.google.android.gms.common.internal.y>(
            "ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);

    public TelemetryClient(Context context, com.google.android.gms.common.internal.y options) {
        super(context, API, options, com.google.android.gms.common.api.e.a.c);
    }

    /**
     * Sends telemetry data.
     *
     * @param telemetryData the data to send
     * @return a task for the send call.
     */
    @Override
    public final InstallTask<Void> a(
            com.google.android.gms.common.internal.v telemetryData) {
        com.google.android.gms.common.api.internal.r.a builder = com.google.android.gms.common.api.internal.r.a();
        builder.d(ApiFeatures.DEFAULT);
        builder.c(false);
        // This is the only place the telemetry data is used; it travels inside this factory.
        builder.b(new TelemetryRequestFactory(telemetryData));
        return d(builder.a());
    }
}
