/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * no effect player can be made, so create gives null.
 */
package com.fenriro.sdk.effect_player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.types.FullImageData;
import com.fenriro.sdk.types.PixelFormat;
import com.fenriro.sdk.types.PixelRect;

public abstract class EffectPlayer {

    @NonNull
    public abstract InputManager getInputManager();

    public abstract void setEffectVolume(float volume);

    @Nullable
    public abstract EffectManager effectManager();

    public abstract void captureBlit(int width, int height);

    public abstract void pushFrame(@NonNull FullImageData data);

    public abstract void pushFrameWithNumber(@NonNull FullImageData data, long frameNumber);

    public abstract long draw();

    public abstract void setRenderConsistencyMode(@NonNull ConsistencyMode mode);

    public abstract void setRenderTransform(@NonNull PixelRect src, @NonNull PixelRect dst, boolean flipX, boolean flipY);

    @NonNull
    public abstract ProcessedImage processImage(@NonNull FullImageData data, @NonNull PixelFormat outputFormat,
                                                @NonNull ProcessImageParams params);

    public abstract void playbackPlay();

    public abstract void playbackPause();

    public abstract void playbackStop();

    public abstract void surfaceCreated(int width, int height);

    public abstract void surfaceChanged(int width, int height);

    public abstract void surfaceDestroyed();

    public abstract void setViewport(float width, float height, int safeAreaBottom, int safeAreaTop, boolean flag);

    public abstract void setMaskIntensity(int intensity);

    public static final class CppProxy {
        private CppProxy() {
        }

        @Nullable
        public static EffectPlayer create(@NonNull EffectPlayerConfiguration configuration) {
            return null;
        }
    }
}
