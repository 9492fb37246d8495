/*
 * Subclass of com.google.android.gms.common.internal.h that passes 270 and the given settings and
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

public final class TelemetryClient2 extends com.google.android.gms.common.internal.h {

    private final com.google.android.gms.common.internal.y telemetryConfig;

    public TelemetryClient2(
            Context context,
            Looper looper,
            com.google.android.gms.common.internal.d settings,
            com.google.android.gms.common.internal.y config,
            com.google.android.gms.common.api.internal.f callbacks,
            com.google.android.gms.common.api.internal.l failedListener) {
        super(context, looper, 270, settings, callbacks, failedListener);
        this.telemetryConfig = config;
    }

    @Override
    protected final Bundle A() {
        // The Bundle comes straight from the config passed to the constructor.
        return telemetryConfig.b();
    }

    @Override
    @NonNull
    protected final String E() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    @NonNull
    protected final String F() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean I() {
        return true;
    }

    @Override
    public final int l() {
        return 203390000;
    }

    @Override
    @Nullable
    protected final IInterface t(IBinder binder) {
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
    public final com.google.android.gms.common.d[] w() {
        return ApiFeatures.TELEMETRY;
    }
}
