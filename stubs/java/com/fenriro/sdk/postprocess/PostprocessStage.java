/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * no post-processing stage can be made, so create gives null.
 */
package com.fenriro.sdk.postprocess;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class PostprocessStage {

    public abstract void setParams(@NonNull java.util.HashMap<String, String> params);

    public static final class CppProxy {
        private CppProxy() {
        }

        @Nullable
        public static PostprocessStage create(@NonNull String effectName) {
            return null;
        }
    }
}
