/*
 * Registers an input of a network graph: the tensor the input image goes into, the mask tensor
 * that comes with it, the index of the input pair and its name.
 */
package unnamed;

public final class InputBuilder {
    private final NetworkGraph graph;
    public TextureParams texture;
    public TextureParams mask;
    public int index;
    public String name;

    InputBuilder(NetworkGraph graph) {
        this.graph = graph;
    }

    public void setTexture(TextureParams texture) {
        this.texture = texture;
    }

    public void setMask(TextureParams mask) {
        this.mask = mask;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void build() {
        graph.inputs.add(this);
    }
}
