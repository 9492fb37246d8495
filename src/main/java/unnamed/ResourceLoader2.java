/*
 * Loads the resource a drawable source needs before it is drawn; null when it needs none.
 */
package unnamed;

import androidx.annotation.Nullable;

public interface ResourceLoader2 {
    @Nullable
    Object load();
}
