/*
 * Base of the SDK's generated networks. A subclass describes its tensors, inputs, layers and
 * outputs in its constructor, through the graph nn it inherits; the model name says which model
 * the description is of.
 */
package unnamed;

public abstract class BaseNetwork {
    protected final NetworkGraph nn = new NetworkGraph();
    protected final String modelName;

    public BaseNetwork(String modelName) {
        this.modelName = modelName;
    }
}
