/*
 * Single-method failure callback; the exception passed to onFailure may be null.
 */
package unnamed;

import androidx.annotation.Nullable;

/**
 * Callback invoked with the exception of a failure.
 */
public interface ErrorCallback {

    void onFailure(@Nullable Exception exception);
}
