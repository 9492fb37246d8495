/*
 * Pull-based byte source: read moves up to numBytes into dest, and the source has a timeout and
 * must be closed.
 */
package unnamed;

import okio.Buffer;
import okio.Timeout;

import java.io.Closeable;
import java.io.IOException;

public interface StreamSource extends Closeable {
   long read(Buffer dest, long numBytes) throws IOException;

   Timeout timeout();

   @Override
   void close() throws IOException;
}
