/*
 * Plain stand-in for the SDK's GL renderer internals (the shape-mask shader the camera mixer draws
 * its layers with), which can't be had here: it draws nothing.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.FloatBuffer;

public class GlRenderer {

    public void drawCamera(boolean externalTexture, boolean flipped, @NonNull float[] textureMatrix, int textureId,
                           @Nullable FloatBuffer vertices) {
    }

    public void drawLayer(@NonNull FloatBuffer vertices, @NonNull float[] mvpMatrix, int textureId,
                          boolean externalTexture, boolean flipped, @NonNull float[] textureMatrix, int maskTextureId) {
    }

    public void reset() {
    }

    public void release() {
    }
}
