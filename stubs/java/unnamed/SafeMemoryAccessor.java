/*
 * Library internal of protobuf (the lite runtime's repeated-field access), written from MemoryAccessor: the list a
 * message holds at a field offset is a protobuf list, copied to a mutable one before it is written, frozen by
 * makeImmutable, and merged by appending the other message's list.
 */
package unnamed;

import com.google.protobuf.Internal;

import java.util.List;

import sun.misc.Unsafe;

final class SafeMemoryAccessor extends MemoryAccessor {
    private static final Unsafe UNSAFE = UnsafeMemoryAccessor.unsafe();

    SafeMemoryAccessor(ConstructorMarker marker) {
        super(marker);
    }

    @Override
    @SuppressWarnings("unchecked")
    <L> List<L> readList(Object obj, long offset) {
        Internal.ProtobufList<L> list = (Internal.ProtobufList<L>) UNSAFE.getObject(obj, offset);
        if (!list.isModifiable()) {
            int size = list.size();
            list = list.mutableCopyWithCapacity(size == 0 ? 10 : size * 2);
            UNSAFE.putObject(obj, offset, list);
        }
        return list;
    }

    @Override
    void clearField(Object obj, long offset) {
        ((Internal.ProtobufList<?>) UNSAFE.getObject(obj, offset)).makeImmutable();
    }

    @Override
    @SuppressWarnings("unchecked")
    <L> void copyField(Object obj, Object other, long offset) {
        Internal.ProtobufList<L> mine = (Internal.ProtobufList<L>) UNSAFE.getObject(obj, offset);
        Internal.ProtobufList<L> theirs = (Internal.ProtobufList<L>) UNSAFE.getObject(other, offset);
        int size = mine.size();
        int otherSize = theirs.size();
        if (size > 0 && otherSize > 0) {
            if (!mine.isModifiable()) {
                mine = mine.mutableCopyWithCapacity(size + otherSize);
            }
            mine.addAll(theirs);
        }
        UNSAFE.putObject(obj, offset, size > 0 ? mine : theirs);
    }
}
