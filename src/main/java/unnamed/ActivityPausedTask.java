/*
 * A RemoteTask that reports an activity as paused to the MeasurementService, wrapping the activity
 * with BinderWrapper.
 */
package unnamed;

import android.app.Activity;
import android.os.RemoteException;

/**
 * Tasca d'activitat pausada.
 */
final class ActivityPausedTask extends RemoteTask {
    final Activity activity;
    final ClientHolderWrapper holder;
    ActivityPausedTask(ClientHolderWrapper c, Activity a) {
        super(c.client, true);
        holder=c;
        activity=a;
    }

    @Override
    final void execute() throws RemoteException {
        // The service is read through the wrapper's client when the task runs, and the task's
        // callback goes with the call.
        GmpClient f = holder.client.gmpClient;com.google.android.gms.common.internal.Preconditions.checkNotNull(f);
        f.onActivityPaused(com.google.android.gms.dynamic.ObjectWrapper.wrap(activity), elapsedTime);
    }
}
