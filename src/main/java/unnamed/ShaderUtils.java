/*
 * Logging of the SDK's GL network layers.
 */
package unnamed;

import android.util.Log;

public final class ShaderUtils {
    private static final String TAG = "ShaderUtils";

    private ShaderUtils() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
