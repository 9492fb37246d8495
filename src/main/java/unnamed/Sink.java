/*
 * A byte destination: write takes a byte count from a Buffer, and the sink also flushes,
 * closes and exposes its timeout through Timeout.
 */
package unnamed;

import okio.Buffer;
import okio.Timeout;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * A byte destination that can be written, flushed and closed, and that exposes a timeout.
 */
public interface Sink extends Closeable, Flushable {
  /** Writes {@code byteCount} bytes from {@code source} to this sink. */
  void write(Buffer source, long byteCount) throws IOException;

  @Override
  void flush() throws IOException;

  /** Returns the timeout for this sink. */
  Timeout timeout();

  @Override
  void close() throws IOException;
}
