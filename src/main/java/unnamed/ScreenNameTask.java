/*
 * A RemoteTask that asks the owner's GmpClient for the current screen name and hands the result to
 * the callback. If the request fails, it delivers null to the same callback.
 */
package unnamed;

import android.os.RemoteException;

final class ScreenNameTask extends RemoteTask {

    final ClientHolder owner;
    final ResultCallback callback;

    ScreenNameTask(ClientHolder owner, ResultCallback callback) {
        super(owner, true);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    final void callGetCurrentScreenName() throws RemoteException {
        // Reads the client from the owner when the call runs, not when the task is built.
        GmpClient client = this.owner.client;
        com.google.android.gms.common.internal.r.j(client);
        client.getCurrentScreenName(this.callback);
    }

    @Override
    protected final void onRequestFailed() {
        this.callback.deliverResult(null);
    }
}
