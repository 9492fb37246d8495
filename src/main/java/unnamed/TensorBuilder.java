/*
 * Describes one tensor of a network graph. setShape gives the NCHW shape (its element count is the
 * product), setSize the element count of a shared store, setBuffer the offset and length of the
 * region of a store the tensor lives in, setParent the tensor it is a channel slice of. build adds
 * the tensor to the graph.
 */
package unnamed;

public final class TensorBuilder {
    private final NetworkGraph graph;
    int batch;
    int channels;
    int height;
    int width;
    int size;
    TextureParams buffer;
    int bufferOffset;
    int bufferLength;
    TextureParams parent;
    int parentChannel;

    TensorBuilder(NetworkGraph graph) {
        this.graph = graph;
    }

    public void setShape(int batch, int channels, int height, int width) {
        this.batch = batch;
        this.channels = channels;
        this.height = height;
        this.width = width;
        size = batch * channels * height * width;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setBuffer(TextureParams buffer, int offset, int length) {
        this.buffer = buffer;
        bufferOffset = offset;
        bufferLength = length;
    }

    public void setParent(TextureParams parent, int channel) {
        this.parent = parent;
        parentChannel = channel;
    }

    public TextureParams build() {
        TextureParams tensor = new TextureParams(this);
        graph.tensors.add(tensor);
        return tensor;
    }
}
