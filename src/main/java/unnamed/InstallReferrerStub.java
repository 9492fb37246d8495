/*
 * Stub for the install referrer interface. asInterface returns the local IGetInstallReferrerService
 * when the binder lives in this process and otherwise wraps the binder in a new InstallReferrerServiceProxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class InstallReferrerStub extends com.google.android.a.b implements com.google.android.finsky.externalreferrer.IGetInstallReferrerService {
    protected InstallReferrerStub() {
        super();
    }

    public static com.google.android.finsky.externalreferrer.IGetInstallReferrerService asInterface(IBinder iBinder) {
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
        if (queryLocalInterface instanceof com.google.android.finsky.externalreferrer.IGetInstallReferrerService) {
            return (com.google.android.finsky.externalreferrer.IGetInstallReferrerService) queryLocalInterface;
        }
        return new InstallReferrerServiceProxy(iBinder);
    }
}
