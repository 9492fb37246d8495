/*
 * Pull-based byte source: read moves up to numBytes into dest, and the source has a timeout and
 * must be closed.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public interface StreamSource extends Closeable {
   long read(ByteSource dest, long numBytes) throws IOException;

   StreamTimeout timeout();

   @Override
   void close() throws IOException;
}
