/*
 * Remote task that, when executed, passes the stored user ID and the timestamp inherited from
 * RemoteTask to the holder's GmpClient.
 */
package unnamed;

import android.os.RemoteException;

final class SetUserIdCall extends RemoteTask {
   final ClientHolder client;
   final String userId;

   SetUserIdCall(ClientHolder client, String userId) {
      super(client, true);
      this.client = client;
      this.userId = userId;
   }

   @Override
   final void execute() throws RemoteException {
      GmpClient gmpClient = this.client.gmpClient;
      com.google.android.gms.common.internal.Preconditions.checkNotNull(gmpClient);
      gmpClient.setUserId(this.userId, this.timestamp);
   }
}
