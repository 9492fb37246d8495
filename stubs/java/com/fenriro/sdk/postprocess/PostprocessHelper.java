/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * no LUT resource can be loaded, so loadColorFilterResources gives null.
 */
package com.fenriro.sdk.postprocess;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class PostprocessHelper {

    public static final class CppProxy {
        private CppProxy() {
        }

        @Nullable
        public static PostprocessLutTexture loadColorFilterResources(@NonNull String lutFilePath) {
            return null;
        }
    }
}
