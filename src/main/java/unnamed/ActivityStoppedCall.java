/*
 * Remote task that, when executed, tells the GmpClient of the shared client holder that an
 * Activity has stopped. It passes the Activity wrapped by ObjectWrapper and the elapsed time
 * inherited from RemoteTask.
 */
package unnamed;

import android.app.Activity;
import android.os.RemoteException;

final class ActivityStoppedCall extends RemoteTask {
   final ActivityClientHolder client;
   final Activity activity;

   ActivityStoppedCall(ActivityClientHolder client, Activity activity) {
      super(client.clientHolder, true);
      this.client = client;
      this.activity = activity;
   }

   @Override
   final void execute() throws RemoteException {
      GmpClient gmpClient = this.client.clientHolder.gmpClient;
      com.google.android.gms.common.internal.r.j(gmpClient);
      ((GmpClient) gmpClient).onActivityStopped(ObjectWrapper.wrap(this.activity), this.elapsedTime);
   }
}
