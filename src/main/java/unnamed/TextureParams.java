/*
 * One tensor of a network graph, as its TensorBuilder described it: the NCHW shape (a shared
 * store has no shape, only an element count), the region of a shared store it occupies, and, for
 * a tensor nested in another one, that parent and the channel it starts at.
 */
package unnamed;

public final class TextureParams {
    public final int batch;
    public final int channels;
    public final int height;
    public final int width;
    public final int size;
    public final TextureParams buffer;
    public final int bufferOffset;
    public final int bufferLength;
    public final TextureParams parent;
    public final int parentChannel;

    TextureParams(TensorBuilder builder) {
        batch = builder.batch;
        channels = builder.channels;
        height = builder.height;
        width = builder.width;
        size = builder.size;
        buffer = builder.buffer;
        bufferOffset = builder.bufferOffset;
        bufferLength = builder.bufferLength;
        parent = builder.parent;
        parentChannel = builder.parentChannel;
    }
}
