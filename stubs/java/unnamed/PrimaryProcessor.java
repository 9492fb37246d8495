/*
 * Plain stand-in for the SDK's GL renderer internals (the shader that draws a decoder's I420 (three-plane) YUV
 * output as RGB into a target), which can't be had here: it draws nothing.
 */
package unnamed;

import androidx.annotation.NonNull;

public class PrimaryProcessor {

    public PrimaryProcessor(boolean async) {
    }

    public void process(boolean oes, @NonNull int[] resultFboAndTb, @NonNull float[] outLeftBottomMatrix,
                        @NonNull float[] outRightTopMatrix) {
    }

    public void release() {
    }
}
