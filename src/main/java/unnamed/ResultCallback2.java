/*
 * Binder interface receiving a ResultData; calls may throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface ResultCallback2 extends IInterface {
    void onResult(ResultData resultData) throws RemoteException;
}
