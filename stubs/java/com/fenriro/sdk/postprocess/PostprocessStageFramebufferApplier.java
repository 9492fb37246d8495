/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * no framebuffer applier can be made, so create gives null.
 */
package com.fenriro.sdk.postprocess;

import androidx.annotation.Nullable;

public abstract class PostprocessStageFramebufferApplier {

    public abstract void apply(@androidx.annotation.NonNull PostprocessStage stage, int width, int height);

    public static final class CppProxy {
        private CppProxy() {
        }

        @Nullable
        public static PostprocessStageFramebufferApplier create() {
            return null;
        }
    }
}
