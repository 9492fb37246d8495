/*
 * Routes each available frame to one of two processors and releases both together. A primary and a
 * secondary processor are built with the same async flag. Frames whose input texture id is 19 go
 * to the primary processor and all others go to the secondary one, with the output arrays passed
 * through unchanged.
 */
package unnamed;

import androidx.annotation.NonNull;

public class ProcessRouter implements com.fenriro.sdk.core.gl.GlSurface, FrameListener {

    private final PrimaryProcessor primary;
    private final SecondaryProcessor secondary;

    public ProcessRouter() {
        // The no-argument form builds both processors with async set to false.
        this(false);
    }

    public ProcessRouter(boolean async) {
        primary = new PrimaryProcessor(async);
        secondary = new SecondaryProcessor(async);
    }

    @Override
    public void onFrameAvailable(int inputTexture, boolean oes, @NonNull int[] resultFboAndTb,
                                 @NonNull float[] outLeftBottomMatrix, @NonNull float[] outRightTopMatrix) {
        if (inputTexture == 19) {
            primary.process(oes, resultFboAndTb, outLeftBottomMatrix, outRightTopMatrix);
        } else {
            secondary.process(oes, resultFboAndTb, outLeftBottomMatrix, outRightTopMatrix);
        }
    }

    @Override
    public void release() {
        primary.release();
        secondary.release();
    }
}
