/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * a colour-filter (LUT) resource loaded by the engine.
 */
package com.fenriro.sdk.postprocess;

import androidx.annotation.Nullable;

import java.util.HashMap;

public abstract class PostprocessLutTexture {

    @Nullable
    public abstract HashMap<String, String> getPostprocessEffectParams();
}
