/*
 * Library internal of Play services measurement (the binder interface of the measurement service in Play
 * services), written from the remote tasks that call it: only the calls they make.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface GmpClient {
    void onActivityPaused(IObjectWrapper activity, long elapsedTime) throws RemoteException;

    void onActivityStopped(IObjectWrapper activity, long elapsedTime) throws RemoteException;

    void clearConditionalUserProperty(String name, String origin, Bundle extras) throws RemoteException;

    void getGmpAppId(BundleReceiver receiver) throws RemoteException;

    void setUserId(String userId, long timestamp) throws RemoteException;

    void getMaxUserProperties(String packageName, BundleReceiver receiver) throws RemoteException;

    void getCurrentScreenName(BundleReceiver receiver) throws RemoteException;

    void getConditionalUserProperties(String origin, String name, BundleReceiver receiver) throws RemoteException;
}
