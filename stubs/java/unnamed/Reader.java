/*
 * Library internal of protobuf (its package-private field reader contract), written from UnknownFieldSchema: the
 * current tag and field number (Integer.MAX_VALUE at the end of input) and the value readers of each wire type.
 */
package unnamed;

import com.google.protobuf.ByteString;

import java.io.IOException;

interface Reader {
    int getTag();

    int getFieldNumber() throws IOException;

    long readInt64() throws IOException;

    long readFixed64() throws IOException;

    int readFixed32() throws IOException;

    ByteString readBytes() throws IOException;
}
