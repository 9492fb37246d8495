/*
 * One step of a network graph, in run order: its kind (CONVOLUTION, POOLING or UNPOOLING), the
 * layer or the layer's parameters, and its name.
 */
package unnamed;

public final class LayerOperation {
    public static final int CONVOLUTION = 0;
    public static final int POOLING = 1;
    public static final int UNPOOLING = 2;

    public final int type;
    public final Object layer;
    public final String name;

    public LayerOperation(int type, Object layer, String name) {
        this.type = type;
        this.layer = layer;
        this.name = name;
    }
}
