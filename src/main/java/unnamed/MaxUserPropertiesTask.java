/*
 * Remote task that asks the client's gmpClient for the maximum user properties of a package and
 * hands the given callback in to receive the answer.
 */
package unnamed;

import android.os.RemoteException;

/**
 * Task to fetch the maximum user properties and pass the result to the callback.
 */
final class MaxUserPropertiesTask extends RemoteTask {
    final ClientHolder client;
    final String packageName;
    final BundleReceiver callback;

    MaxUserPropertiesTask(ClientHolder client, String packageName, BundleReceiver callback) {
        super(client, true);
        this.client = client;
        this.packageName = packageName;
        this.callback = callback;
    }

    @Override
    final void execute() throws RemoteException {
        ClientHolder clientHolder = this.client;
        com.google.android.gms.common.internal.Preconditions.checkNotNull(clientHolder.gmpClient);
        clientHolder.gmpClient.getMaxUserProperties(packageName, callback);
    }

    @Override
    protected final void onFailure() {
        // Sends a null Bundle to onBundleReceived, so callback implementations must accept null.
        callback.onBundleReceived(null);
    }
}
