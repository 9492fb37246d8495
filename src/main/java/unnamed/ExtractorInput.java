package unnamed;

import com.google.android.exoplayer2.upstream.DataReader;

import java.io.IOException;

/**
 * A {@link DataReader} with a read position and a separate peek position.
 */
public interface ExtractorInput extends DataReader {
    /**
     * Returns the current read position in the stream.
     */
    long getPosition();

    /**
     * Returns the length of the input.
     */
    long getLength();

    /**
     * Returns the current peek position in the stream.
     */
    long getPeekPosition();

    /**
     * Reads {@code length} bytes into {@code target}.
     *
     * @return {@code false} if the end of the input was reached and {@code allowEndOfInput} was set.
     */
    boolean readFullyAllowingEnd(
            byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException;

    /**
     * Peeks {@code length} bytes into {@code target}.
     *
     * @return {@code false} if the end of the input was reached and {@code allowEndOfInput} was set.
     */
    boolean peekFullyAllowingEnd(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException;

    /**
     * Sets the peek position back to the read position.
     */
    void resetPeekPosition();

    /**
     * Advances the peek position by {@code length} bytes.
     */
    void advancePeekPosition(int length) throws IOException;

    boolean advancePeekPositionAllowingEnd(int length, boolean allowEndOfInput) throws IOException;

    int skip(int length) throws IOException;

    void skipFully(int length) throws IOException;

    int peek(byte[] target, int offset, int length) throws IOException;

    void peekFully(byte[] target, int offset, int length) throws IOException;

    @Override
    int read(byte[] target, int offset, int length) throws IOException;

    void readFully(byte[] target, int offset, int length) throws IOException;
}
