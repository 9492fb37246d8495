/*
 * Holds raw protocol-buffer fields as two parallel arrays. tags[i] packs the field number shifted
 * left three bits with the wire type in the low three bits. values[i] holds a Long for types 0 and
 * 1, a ByteString for 2, a nested UnknownFieldSet for group type 3 and an Integer for 5. Entries
 * are added with storeField while the set is mutable, then sized, compared, written through an
 * OutputWriter or printed through ProtoDebugFormat. Sizes are computed once and cached.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.Arrays;

public final class UnknownFieldSet {
    /**
     * Zero-length and immutable, so storeField on the shared empty instance throws instead of
     * growing it.
     */
    private static final UnknownFieldSet EMPTY = new UnknownFieldSet(0, new int[0], new Object[0], false);
    
    /**
     * Number of used slots; the arrays may be longer, and slots from count onward are unused.
     */
    private int count;
    private int[] tags;
    private Object[] values;
    /**
     * -1 means not yet computed; getSerializedSize and getSerializedSizeAsMessageSet both fill and
     * read this one cache.
     */
    private int memoizedSize;
    private boolean mutable;
    
    private UnknownFieldSet() {
        this(0, new int[8], new Object[8], true);
    }
    
    private UnknownFieldSet(int count, int[] tags, Object[] values, boolean mutable) {
        this.memoizedSize = -1;
        this.count        = count;
        this.tags         = tags;
        this.values       = values;
        this.mutable      = mutable;
    }
    
    public static UnknownFieldSet getDefaultInstance() {
        return EMPTY;
    }
    
    /**
     * Builds new arrays of the combined length holding first's entries, then second's. Sets of 2
     * and 3 fields give 5, with second's at indexes 2 to 4. The result is mutable, and the inputs'
     * arrays are copied, not shared.
     */
    static UnknownFieldSet concat(UnknownFieldSet first, UnknownFieldSet second) {
            int newSize = first.count + second.count;
            int[] newTags = Arrays.copyOf(first.tags, newSize);
           System.arraycopy(second.tags, 0, newTags, first.count, second.count);
            
            Object[] newObjects = Arrays.copyOf(first.values, newSize);
           System.arraycopy(second.values, 0, newObjects, first.count, second.count);
            
            return new UnknownFieldSet(newSize, newTags, newObjects, true);
    }
    
    static UnknownFieldSet newMutableInstance() {
            return new UnknownFieldSet(0, new int[8], new Object[8], true);
    }
    
    public final int getSerializedSize() {
        int size = this.memoizedSize;
        
        if (size == -1) {
            size = 0;
            
            // Example: field 5 with wire type 0 has tag 40; the tag takes one byte, plus the
            // varint length of the Long value.
            for(int i = 0; i < this.count; ++i) {
                int tag = tags[i];
                int fieldNumber = tag >>> 3;
                
                // low three bits of the tag hold the wire type
                switch(tag & 7) {
                    case 0:
                        size += CodedOutputStream.computeUInt32SizeNoTag(fieldNumber << 3) + CodedOutputStream.computeUInt64SizeNoTag((Long) values[i]);
                        break;
                    case 1:
                        size += CodedOutputStream.computeUInt32SizeNoTag(fieldNumber << 3) + 8;
                        break;
                    // Length-delimited values cost the tag, a varint length and the bytes: 300
                    // bytes with a one-byte tag give 1 + 2 + 300 = 303.
                    case 2:
                        ByteString bytes = (ByteString) values[i];
                        int tagSize = CodedOutputStream.computeUInt32SizeNoTag(fieldNumber << 3);
                        int length = bytes.size();
                        size += tagSize + (CodedOutputStream.computeUInt32SizeNoTag(length) + length);
                        break;
                    case 3:
                        // A group counts a start tag and an end tag around the nested set's own
                        // size.
                        size += CodedOutputStream.computeTagSize(fieldNumber) + CodedOutputStream.computeTagSize(fieldNumber) + ((UnknownFieldSet) values[i]).getSerializedSize();
                        break;
                    case 4:
                        // Wire type 4 and any type above 5 have no stored form here and throw.
                        throw new IllegalStateException(InvalidProtocolBufferException.invalidWireType());
                    case 5:
                        size += CodedOutputStream.computeUInt32SizeNoTag(fieldNumber << 3) + 4;
                        break;
                    default:
                        throw new IllegalStateException(InvalidProtocolBufferException.invalidWireType());
                }
            }
            
            this.memoizedSize = size;
        }
        
        return size;
    }
    
    /**
     * Sizes each entry as a MessageSet item: two group-delimiter tags, a type-id field carrying
     * tags[i] >>> 3, and a length-prefixed field holding the value, which must be a ByteString.
     */
    public final int getSerializedSizeAsMessageSet() {
        int messageSetSize = this.memoizedSize;
        
        if (messageSetSize == -1) {
            messageSetSize = 0;
            
            for(int i = 0; i < this.count; ++i) {
                int typeId = tags[i];
                ByteString value = (ByteString) values[i];
                int itemTagSize = CodedOutputStream.computeUInt32SizeNoTag(8);
                int valueLength = value.size();
                
                messageSetSize += itemTagSize + itemTagSize
                        + (CodedOutputStream.computeUInt32SizeNoTag(16) + CodedOutputStream.computeUInt32SizeNoTag(typeId >>> 3))
                        + (CodedOutputStream.computeUInt32SizeNoTag(24) + (CodedOutputStream.computeUInt32SizeNoTag(valueLength) + valueLength));
            }
            
            this.memoizedSize = messageSetSize;
        }
        
        return messageSetSize;
    }
    
    @Override
    public final boolean equals(Object obj) {
            boolean equal = false;
            
            if (this == obj) {
                equal = true;
                return equal;
            } else if (obj == null) {
                return equal;
            } else if (!(obj instanceof UnknownFieldSet)) {
                return equal;
            } else {
                UnknownFieldSet other = (UnknownFieldSet) obj;
                int i;
                
                // Equal means the same count, then the same tags and equal values in the same
                // order; mutability and the cached size are ignored.
                if (this.count == other.count) {
                    int[] tags1 = this.tags;
                    int[] tags2 = other.tags;
                    
                    for(i = 0; i < this.count; ++i) {
                        if (tags1[i] != tags2[i]) {
                            return equal;
                        }
                    }
                    
                    Object[] objs1 = this.values;
                    Object[] objs2 = other.values;
                    
                    for(i = 0; i < this.count; ++i) {
                        if (!objs1[i].equals(objs2[i])) {
                            return equal;
                        }
                    }
                    
                    equal = true;
                }
                
                return equal;
            }
    }
    
    public final void makeImmutable() {
            this.mutable = false;
    }
    
    final void printTo(StringBuilder buffer, int indent) {
            for(int i = 0; i < this.count; ++i) {
                // Each field is printed with its field number as the name, so tag 40 prints as
                // "5".
                ProtoDebugFormat.appendField(buffer, indent, String.valueOf(this.tags[i] >>> 3), this.values[i]);
            }
    }
    
    final void storeField(int tag, Object value) {
            if (!this.mutable)
                throw new UnsupportedOperationException();
            
            // A full array grows by 8 while count is under 4, otherwise by half: 8 slots become
            // 12, then 18.
            if (this.count == this.tags.length) {
                int increment = this.count < 4 ? 8 : this.count >> 1;
                int newSize = this.count + increment;
                this.tags = Arrays.copyOf(this.tags, newSize);
                this.values = Arrays.copyOf(this.values, newSize);
            }
            
            this.tags[this.count] = tag;
            this.values[this.count] = value;
            ++this.count;
    }
    
    @Override
    public final int hashCode() {
        // Mixes in the count, then the tags, then the value hash codes, all order-sensitive,
        // matching what equals compares.
        int hashCode = (this.count + 527) * 31;
        
        int hashCode1 = 17;
        for(int i = 0; i < this.count; ++i) {
            hashCode1 = hashCode1 * 31 + this.tags[i];
        }
        
        hashCode = (hashCode + hashCode1) * 31;
        
        int hashCode2 = 17;
        for(int i = 0; i < this.count; ++i) {
            hashCode2 = hashCode2 * 31 + this.values[i].hashCode();
        }
        
        return hashCode + hashCode2;
    }
    
    public final void writeTo(OutputWriter writer) throws IOException {
            if (this.count != 0) {
                for(int i = 0; i < this.count; ++i) {
                    int tag = this.tags[i];
                    Object value = this.values[i];
                    int fieldNumber = tag >>> 3;
                    
                    // Each entry is written by the method for its wire type. Groups recurse
                    // between start and end tags, and type 4 or unknown types throw.
                    switch(tag & 7) {
                        case 0:
                            writer.writeInt64(fieldNumber, (Long) value);
                            break;
                        case 1:
                            writer.writeFixed64(fieldNumber, (Long) value);
                            break;
                        case 2:
                            writer.writeBytes(fieldNumber, (ByteString) value);
                            break;
                        case 3:
                            writer.writeStartGroup(fieldNumber);
                            ((UnknownFieldSet) value).writeTo(writer);
                            writer.writeEndGroup(fieldNumber);
                            break;
                        case 4:
                        default:
                            throw new RuntimeException(InvalidProtocolBufferException.invalidWireType());
                        case 5:
                            writer.writeFixed32(fieldNumber, (Integer) value);
                    }
                }
                
            }
    }
}
