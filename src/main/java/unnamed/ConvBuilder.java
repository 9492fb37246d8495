/*
 * A convolution of a network graph: input tensor, output tensors, kernel, padding, stride, the
 * activation (0 = none), and where its weights and bias lie in the model's weight data. build adds
 * it to the graph's operations.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ConvBuilder {
    private final NetworkGraph graph;
    public TextureParams input;
    public final List<TextureParams> outputs = new ArrayList<>();
    public int kernelWidth;
    public int kernelHeight;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int strideX = 1;
    public int strideY = 1;
    public int activation;
    public int weightsOffset;
    public int weightsSize;
    public int biasOffset;
    public int biasSize;
    public String name;

    ConvBuilder(NetworkGraph graph) {
        this.graph = graph;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void build() {
        graph.operations.add(new LayerOperation(LayerOperation.CONVOLUTION, this, name));
    }
}
