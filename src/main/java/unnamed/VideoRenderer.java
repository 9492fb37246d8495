/*
 * The renderer that draws a mask effect over the video: it is given the effect source, the video
 * frame (as a texture or as a decoded image) and is then drawn into a framebuffer like any
 * FrameRenderer; reset drops the mask it holds.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.fenriro.sdk.ve.media.DecodeParams;

import java.nio.ByteBuffer;

public interface VideoRenderer extends FrameRenderer {

    void setDataSource(@NonNull EffectSource dataSource);

    void reset();

    void drawFrame(int texture, float[] mvp, @NonNull float[] textureMatrix);

    void updateFrame(@NonNull ByteBuffer buffer, @NonNull DecodeParams params);
}
