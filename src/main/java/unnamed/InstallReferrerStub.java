/*
 * Stub for the install referrer interface. asInterface returns the local td2 when the binder lives
 * in this process and otherwise wraps the binder in a new rd2.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class InstallReferrerStub extends pd2 implements td2 {
    protected InstallReferrerStub() {
        super(null);
    }

    public static td2 asInterface(IBinder iBinder) {
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
        if (queryLocalInterface instanceof td2) {
            return (td2) queryLocalInterface;
        }
        return new rd2(iBinder);
    }
}
