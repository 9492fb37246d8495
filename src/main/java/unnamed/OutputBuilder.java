/*
 * Registers an output of a network graph: the tensor the result is read from, the mask tensor it
 * is written into with the channel of the result that goes there, the index of the pair and its
 * name.
 */
package unnamed;

public final class OutputBuilder {
    private final NetworkGraph graph;
    public TextureParams texture;
    public TextureParams mask;
    public int maskChannel;
    public int index;
    public String name;

    OutputBuilder(NetworkGraph graph) {
        this.graph = graph;
    }

    public void setTexture(TextureParams texture) {
        this.texture = texture;
    }

    public void setMask(TextureParams mask, int channel) {
        this.mask = mask;
        maskChannel = channel;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void build() {
        graph.outputs.add(this);
    }
}
