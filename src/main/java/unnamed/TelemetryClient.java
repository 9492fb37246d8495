/*
 * Play services API client that sends telemetry data through the API named ClientTelemetry.API.
 * The key, builder and API descriptor are static and shared by every instance. Each send builds a
 * request around a TelemetryRequestFactory that holds the data, passes it to the inherited d and
 * returns the resulting task.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.tasks.Task;

/**
 * Client that sends telemetry through the "ClientTelemetry.API" API.
 */
public final class TelemetryClient
        extends GoogleApi<TelemetryLoggingOptions>
        implements TelemetryLoggingClient {

    public static final int API_VERSION = 0;

    private static final Api.ClientKey<TelemetryClient2> CLIENT_KEY =
            new Api.ClientKey<TelemetryClient2>();
    /**
     * CLIENT_KEY and CLIENT_BUILDER must stay declared above API, because static fields initialise
     * in textual order and API reads both.
     */
    private static final Api.AbstractClientBuilder<TelemetryClient2, TelemetryLoggingOptions> CLIENT_BUILDER =
            new TelemetryClientBuilder();
    private static final Api<TelemetryLoggingOptions> API =
            new Api<TelemetryLoggingOptions>(
            "ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);

    public TelemetryClient(Context context, TelemetryLoggingOptions options) {
        super(context, API, options, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    /**
     * Sends telemetry data.
     *
     * @param telemetryData the data to send
     * @return a task for the send call.
     */
    @Override
    public final Task<Void> log(
            TelemetryData telemetryData) {
        TaskApiCall.Builder<TelemetryClient2, Void> builder = TaskApiCall.builder();
        builder.setFeatures(ApiFeatures.DEFAULT);
        builder.setAutoResolveMissingFeatures(false);
        // This is the only place the telemetry data is used; it travels inside this factory.
        builder.run(new TelemetryRequestFactory(telemetryData));
        return doBestEffortWrite(builder.build());
    }
}
