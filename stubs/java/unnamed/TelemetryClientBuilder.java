/*
 * Library internal of Play services base (the client builder of the client-telemetry API), written from
 * TelemetryClient: builds the TelemetryClient2 connection with the options and callbacks it is given.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

final class TelemetryClientBuilder extends Api.AbstractClientBuilder<TelemetryClient2, TelemetryLoggingOptions> {
    @Override
    public TelemetryClient2 buildClient(Context context, Looper looper, ClientSettings settings,
            TelemetryLoggingOptions options, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        return new TelemetryClient2(context, looper, settings, options, callbacks, failedListener);
    }
}
