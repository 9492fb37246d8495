/*
 * Reads one 4-byte value from an indexed table entry, in the byte order the file header declares.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OffsetIntReader extends TableEntry {
  public OffsetIntReader(BinaryFileReader byteStream, FileHeader header, int size) throws IOException {
    ByteBuffer timestampBuffer = ByteBuffer.allocate(4);
    timestampBuffer.order(
        header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
    // the value sits 28 bytes into the selected entry
    value = byteStream.readValue(timestampBuffer,
        header.tableOffset + size * header.entrySize + 28L);
  }
}
