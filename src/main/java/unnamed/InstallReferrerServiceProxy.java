/*
 * Binder proxy for a remote install-referrer service, identified by its interface descriptor. A
 * call writes the caller's Bundle into a token parcel and runs transaction 1. It then reads a
 * Bundle from the reply and recycles the reply parcel before returning.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class InstallReferrerServiceProxy extends RemoteServiceProxy2 implements com.google.android.finsky.externalreferrer.IGetInstallReferrerService {
    InstallReferrerServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
    }

    @Override
    public final Bundle c(Bundle bundle) throws RemoteException {
        Parcel createTokenParcel = createTokenParcel();
        com.google.android.a.c.b(createTokenParcel, bundle);
        Parcel transactForParcel = transactForParcel(1, createTokenParcel);
        Bundle referrerDetails = com.google.android.a.c.a(transactForParcel, Bundle.CREATOR);
        transactForParcel.recycle();
        return referrerDetails;
    }
}
