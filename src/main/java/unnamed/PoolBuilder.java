/*
 * A pooling step of a network graph: input tensor, output tensors, window, padding and stride.
 * build adds it to the graph's operations.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class PoolBuilder {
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
    public String name;

    public PoolBuilder(NetworkGraph graph) {
        this.graph = graph;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void build() {
        graph.operations.add(new LayerOperation(LayerOperation.POOLING, this, name));
    }
}
