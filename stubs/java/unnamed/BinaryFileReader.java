/*
 * Stand-in for the BinaryFileReader that OffsetIntReader reads through (its source is not in the tree): reads a value
 * of the buffer's size (4 or 8 bytes, in the buffer's byte order) at an absolute offset of a file.
 */
package unnamed;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class BinaryFileReader implements Closeable {
    private final FileInputStream stream;
    private final FileChannel channel;

    public BinaryFileReader(File file) throws IOException {
        stream = new FileInputStream(file);
        channel = stream.getChannel();
    }

    /** Fills {@code buffer} from {@code offset} and returns it as an unsigned int (4 bytes) or a long (8 bytes). */
    public long readValue(ByteBuffer buffer, long offset) throws IOException {
        buffer.clear();
        long position = offset;
        while (buffer.hasRemaining()) {
            int read = channel.read(buffer, position);
            if (read < 0) throw new EOFException("end of file at " + position);
            position += read;
        }
        buffer.flip();
        return buffer.limit() == 8 ? buffer.getLong() : buffer.getInt() & 0xFFFFFFFFL;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
