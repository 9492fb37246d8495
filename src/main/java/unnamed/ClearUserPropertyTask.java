/*
 * A RemoteTask that, when run, asks the client's MeasurementService to clear the conditional user
 * property named by name and origin, passing the extras bundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

final class ClearUserPropertyTask extends RemoteTask {
    final ClientHolder client;
    ClearUserPropertyTask(ClientHolder f, String userId, String params, Bundle options) {
        super(f, true);
        this.client = f;
        name=userId;
        origin=params;
        extras=options;
    }
    final String name;
    final String origin;
    final Bundle extras;

    @Override
    final void execute() throws RemoteException {
        // The service is read from the holder when the task runs, not when it is constructed.
        GmpClient f = client.gmpClient;com.google.android.gms.common.internal.Preconditions.checkNotNull(f);
        f.clearConditionalUserProperty(name,origin, extras);
    }
}
