/*
 * A RemoteTask that asks the owner's GmpClient for the current screen name and hands the result to
 * the callback. If the request fails, it delivers null to the same callback.
 */
package unnamed;

import android.os.RemoteException;

final class ScreenNameTask extends RemoteTask {

    final ClientHolder owner;
    final BundleReceiver callback;

    ScreenNameTask(ClientHolder owner, BundleReceiver callback) {
        super(owner, true);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    final void execute() throws RemoteException {
        // Reads the client from the owner when the call runs, not when the task is built.
        GmpClient client = this.owner.gmpClient;
        com.google.android.gms.common.internal.Preconditions.checkNotNull(client);
        client.getCurrentScreenName(this.callback);
    }

    @Override
    protected final void onFailure() {
        this.callback.onBundleReceived(null);
    }
}
