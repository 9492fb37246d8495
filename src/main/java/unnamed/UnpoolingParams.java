/*
 * The parameters of an upsampling layer: the input tensor, the output tensors and the scale in x
 * and y, collected by its Builder.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class UnpoolingParams {
    public final TextureParams input;
    public final List<TextureParams> outputs;
    public final int scaleX;
    public final int scaleY;

    public UnpoolingParams(Builder builder) {
        input = builder.input;
        outputs = new ArrayList<>(builder.outputs);
        scaleX = builder.scaleX;
        scaleY = builder.scaleY;
    }

    public static final class Builder {
        private TextureParams input;
        public final List<TextureParams> outputs = new ArrayList<>();
        private int scaleX = 1;
        private int scaleY = 1;

        public void setInput(TextureParams input) {
            this.input = input;
        }

        public void setScale(int scaleX, int scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }
    }
}
