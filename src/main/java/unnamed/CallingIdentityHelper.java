package unnamed;

import android.os.Binder;

/**
 * A class for static helper methods that retry operations with cleared calling identity after the
 * operation has unexpectedly failed with a {@code SecurityException}.
 */
public final class CallingIdentityHelper {

    /** Method runs the supplied operation. If that operation throws
     * {@link SecurityException} runs it with cleared calling identity. */
    public static <V> V runWithClearedIdentity(IdentityOperation<V> op) {
        try {
            return op.execute();
        } catch (SecurityException e) {
            final long identity = Binder.clearCallingIdentity();
            try {
                return op.execute();
            } finally {
                Binder.restoreCallingIdentity(identity);
            }
        }
    }
}
