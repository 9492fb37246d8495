/*
 * Metadata provider of the renderer used without the effect engine: there are no colour-effect
 * parameters to read and no callback to run on the drawn frame.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.MetadataProvider;
import com.fenriro.sdk.core.ResultCallback;

import java.util.HashMap;

public class DefaultProvider implements MetadataProvider {

    @NonNull
    @Override
    public HashMap<String, String> getMetadata(@NonNull String eventName) {
        return new HashMap<>();
    }

    @Nullable
    @Override
    public ResultCallback getCallback() {
        return null;
    }
}
