/*
 * What a convolution and a pooling step of a network graph share: input tensor, output tensors,
 * window, padding, stride and name. build adds the step to the graph's operations.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class WindowLayerBuilder {
    private final NetworkGraph graph;
    private final int kind;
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
    public String name;

    WindowLayerBuilder(NetworkGraph graph, int kind) {
        this.graph = graph;
        this.kind = kind;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void build() {
        graph.operations.add(new LayerOperation(kind, this, name));
    }
}
