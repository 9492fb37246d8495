/*
 * Byte store written in chunks with write(data, length) and read at an absolute long position with
 * readAt, which returns an int count. Every operation except isOpen declares StreamException.
 */
package unnamed;

public interface ByteStream {

    public void write(final byte[] data, final int length) throws StreamException;
    public void complete() throws StreamException;
    public int readAt(final byte[] array, final long position, final int length) throws StreamException;
    public long available() throws StreamException;
    public boolean isOpen();
    public void close() throws StreamException;
}
