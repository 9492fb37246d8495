/*
 * Requests the GMP app id from the GmpClient held by a ClientHolder and delivers it to a
 * ResultCallback. execute reads the client when it runs and fails fast through checkNotNull if the
 * client is absent. onFailure answers the callback with null, so callers must read null as no id.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

final class GmpAppIdTask extends RemoteTask {
    final BundleReceiver callback;
    final ClientHolder gmpClient;

    GmpAppIdTask(ClientHolder gmpClient, BundleReceiver resultCallback) {
        super(gmpClient, true);
        this.gmpClient = gmpClient;
        this.callback = resultCallback;
    }


    @Override
    final void execute() throws RemoteException {
        GmpClient gmpClient = this.gmpClient.gmpClient;
        com.google.android.gms.common.internal.Preconditions.checkNotNull(gmpClient);
        gmpClient.getGmpAppId(this.callback);
    }

    @Override
    protected final void onFailure() {
        this.callback.onBundleReceived(null);
    }
}
