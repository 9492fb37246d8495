/*
 * Library internal of protobuf (its package-private field writer contract), written from UnknownFieldSet and
 * UnknownFieldSchema: writes one field of each wire type under its field number.
 */
package unnamed;

import com.google.protobuf.ByteString;

import java.io.IOException;

interface OutputWriter {
    void writeInt64(int fieldNumber, long value) throws IOException;

    void writeFixed64(int fieldNumber, long value) throws IOException;

    void writeFixed32(int fieldNumber, int value) throws IOException;

    void writeBytes(int fieldNumber, ByteString value) throws IOException;

    void writeStartGroup(int fieldNumber) throws IOException;

    void writeEndGroup(int fieldNumber) throws IOException;
}
