/*
 * Sends Binder calls to a remote IBinder for proxy subclasses. Each request parcel starts with the
 * interface token, and both transaction helpers recycle the data parcel they are given, so callers
 * must not reuse it afterwards.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
  private final IBinder remote;
  private final String descriptor;

  protected RemoteProxy(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  @Override
  public final IBinder asBinder() {
    return remote;
  }

  protected final Parcel obtainRequestParcel() {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    return parcel;
  }

  protected final void transactAndReadException(int transaction, Parcel data)
      throws RemoteException {
    Parcel result = Parcel.obtain();
    try {
      remote.transact(transaction, data, result, 0);
      // readException rethrows any exception the remote side wrote into the reply, so a remote
      // failure surfaces here as an exception.
      result.readException();
    } finally {
      // Both parcels go back to the pool even when transact or readException throws.
      data.recycle();
      result.recycle();
    }
  }

  protected final void transactOneway(int transaction, Parcel data) throws RemoteException {
    try {
      remote.transact(transaction, data, null, IBinder.FLAG_ONEWAY);
    } finally {
      data.recycle();
    }
  }
}
