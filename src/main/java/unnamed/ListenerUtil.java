/*
 * Swaps listener handles by attaching the new handle before detaching the old one, skipping
 * whichever handle is null.
 */
package unnamed;

import androidx.annotation.Nullable;

public final class ListenerUtil {

    /**
     * Attaches the new handle and detaches the old one, unless both are the same.
     * @param oldListener handle to detach.
     * @param newListener handle to attach.
     */
    public static void replaceListener(@Nullable ListenerHandle oldListener, @Nullable ListenerHandle newListener) {
        // The same reference, including both null, is a no-op, so a handle is never attached and
        // then detached in one call.
        if (oldListener == newListener) {
            return;
        }
        if (newListener != null) {
            newListener.attach(null);
        }
        if (oldListener != null) {
            oldListener.detach(null);
        }
    }
}
