/*
 * A renderer that draws a texture given its handle, a mirror mode, optional vertices, a progress
 * value and a pointer value.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.nio.FloatBuffer;

public interface FrameRenderer extends com.fenriro.sdk.core.gl.GlSurface {
    void draw(int texHandle,
                      int mirror, @Nullable FloatBuffer vertices,
                      float progress, float pointer);
}
