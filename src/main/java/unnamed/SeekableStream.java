package unnamed;

/**
 * A stream that allows seeking to a specific location in a stream.
 */
public interface SeekableStream {

    /** Fetches the total length of the stream. */
    long length() throws StreamException;

    /** Reads bytes into {@code buffer} and returns an int result. */
    int read(byte[] buffer) throws StreamException;

    /** Seeks to a specific location in the stream. */
    void seek(long newPos) throws StreamException;

    /** Closes the stream. */
    void close() throws StreamException;

}
