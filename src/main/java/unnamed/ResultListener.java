/*
 * Single-method callback handed a non-null ExportCallback.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface ResultListener {
    void onResult(@NonNull ExportCallback exportCallback);
}
