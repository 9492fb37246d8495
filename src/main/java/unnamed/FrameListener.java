/*
 * Declares a callback given a frame's index, a flag, and integer and float arrays.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface FrameListener extends com.fenriro.sdk.core.gl.GlSurface {

    void onFrameAvailable(int index, boolean flag, @NonNull int[] intData, @NonNull float[] floatData, @NonNull float[] extraFloatData);
}
