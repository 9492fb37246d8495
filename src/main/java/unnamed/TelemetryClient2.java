/*
 * Subclass of GmsClient that passes 270 and the given settings and
 * callbacks to its superclass. It names the IClientTelemetryService interface and its start
 * action, and turns the connected binder into a TelemetryServiceProxy. The telemetry config is
 * kept only to supply a Bundle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

public final class TelemetryClient2 extends GmsClient<IInterface> {

    private final TelemetryLoggingOptions telemetryConfig;

    public TelemetryClient2(
            Context context,
            Looper looper,
            ClientSettings settings,
            TelemetryLoggingOptions config,
            ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        super(context, looper, 270, settings, callbacks, failedListener);
        this.telemetryConfig = config;
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        // The Bundle comes straight from the config passed to the constructor.
        return telemetryConfig.zaa();
    }

    @Override
    @NonNull
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    @NonNull
    protected final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean getUseDynamicLookup() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 203390000;
    }

    @Override
    @Nullable
    protected final IInterface createServiceInterface(IBinder binder) {
        TelemetryServiceProxy proxy;
        // A null binder yields null.
        if (binder == null) {
            proxy = null;
        } else {
            // queryLocalInterface returns the existing object when the service runs in this
            // process. That object is reused if it is already a proxy; otherwise the raw binder is
            // wrapped.
            IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            if (local instanceof TelemetryServiceProxy)
                proxy = (TelemetryServiceProxy) local;
            else
                proxy = new TelemetryServiceProxy(binder);
        }
        return proxy;
    }

    @Override
    public final Feature[] getApiFeatures() {
        return ApiFeatures.TELEMETRY;
    }
}
