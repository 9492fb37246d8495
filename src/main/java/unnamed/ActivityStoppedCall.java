/*
 * Remote task that, when executed, tells the GmpClient of the shared client holder that an
 * Activity has stopped. It passes the Activity wrapped by ObjectWrapper and the elapsed time
 * inherited from RemoteTask.
 */
package unnamed;

import android.app.Activity;
import android.os.RemoteException;

final class ActivityStoppedCall extends RemoteTask {
   final ClientHolderWrapper client;
   final Activity activity;

   ActivityStoppedCall(ClientHolderWrapper client, Activity activity) {
      super(client.client, true);
      this.client = client;
      this.activity = activity;
   }

   @Override
   final void execute() throws RemoteException {
      GmpClient gmpClient = this.client.client.gmpClient;
      com.google.android.gms.common.internal.Preconditions.checkNotNull(gmpClient);
      gmpClient.onActivityStopped(com.google.android.gms.dynamic.ObjectWrapper.wrap(this.activity), this.elapsedTime);
   }
}
