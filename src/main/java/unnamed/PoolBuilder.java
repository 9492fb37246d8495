/*
 * A pooling step of a network graph: input tensor, output tensors, window, padding and stride
 * (WindowLayerBuilder).
 */
package unnamed;

public final class PoolBuilder extends WindowLayerBuilder {
    public PoolBuilder(NetworkGraph graph) {
        super(graph, LayerOperation.POOLING);
    }
}
