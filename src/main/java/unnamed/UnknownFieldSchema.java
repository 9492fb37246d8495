/*
 * Abstract bridge between a Reader and unknown-field storage, with B as the mutable builder and T
 * as the built set. parseField decodes one tag, picks the add method that matches its wire type,
 * and recurses for groups. The remaining abstract methods convert, size, merge and write these
 * sets.
 */
package unnamed;

import com.google.protobuf.ByteString;

import java.io.IOException;

abstract class UnknownFieldSchema<T, B> {

    abstract boolean hasNextField(Reader reader);

    abstract void addFixed32Field(B builder, int fieldNumber, int value);

    abstract void addFixed64Field(B builder, int fieldNumber, long value);

    abstract void addMessageField(B builder, int fieldNumber, T value);

    abstract void addBytesField(B builder, int fieldNumber, ByteString value);

    abstract void addVarintField(B builder, int fieldNumber, long value);

    abstract void makeImmutable(Object message);

    /**
     * Returns true after storing one field and false on an end-group tag, so the loop over an
     * enclosing group stops.
     */
    final boolean parseField(B builder, Reader reader) throws IOException {
        final int tag = reader.getTag();

        // The low three bits of the tag hold the wire type, the rest the field number
        final int fieldNumber = tag >>> 3;
        // Tag 42 gives field 5 with wire type 2, so the value is read as bytes.
        switch (tag & 7) {
            case 0: // varint
                addVarintField(builder, fieldNumber, reader.readInt64());
                return true;
            case 1: // fixed64
                addFixed64Field(builder, fieldNumber, reader.readFixed64());
                return true;
            case 2: // length-delimited
                addBytesField(builder, fieldNumber, reader.readBytes());
                return true;
            case 3: { // start group
                final B subBuilder = newBuilder();
                // The matching end tag has wire type 4; for field 5 that is 4 | 40 = 44.
                final int endGroupTag = 4 | fieldNumber << 3;
                // Reads nested fields until the reader reports Integer.MAX_VALUE as the field
                // number or a nested end-group tag makes parseField return false.
                while (reader.getFieldNumber() != Integer.MAX_VALUE
                        && parseField(subBuilder, reader)) {
                    // Do nothing. parseField() does all the work.
                }
                // A group that stops on any tag other than its own end tag fails with
                // invalidEndTag.
                if (endGroupTag != reader.getTag()) {
                    throw InvalidProtocolBufferException.invalidEndTag();
                }
                build(subBuilder);
                addMessageField(builder, fieldNumber, (T) subBuilder);
                return true;
            }
            case 4: // end group
                return false;
            case 5: // fixed32
                addFixed32Field(builder, fieldNumber, reader.readFixed32());
                return true;
            // Wire types 6 and 7 are rejected.
            default:
                throw InvalidProtocolBufferException.invalidWireType();
        }
    }

    abstract void setBuilder(Object message, B builder);

    abstract B newBuilder();

    abstract B toBuilder(Object message);

    abstract void setMessage(Object message, T unknowns);

    abstract int getSerializedSize(T unknowns);

    abstract int getSerializedSizeAsMessageSet(T unknowns);

    abstract T toImmutable(Object builder);

    abstract void propagate(T unknowns, OutputWriter writer) throws IOException;

    abstract T build(B builder);

    abstract T merge(T source, T dest);

}
