/*
 * A convolution of a network graph: besides the window (WindowLayerBuilder), the activation
 * (0 = none) and where its weights and bias lie in the model's weight data.
 */
package unnamed;

public final class ConvBuilder extends WindowLayerBuilder {
    public int activation;
    public int weightsOffset;
    public int weightsSize;
    public int biasOffset;
    public int biasSize;

    ConvBuilder(NetworkGraph graph) {
        super(graph, LayerOperation.CONVOLUTION);
    }
}
