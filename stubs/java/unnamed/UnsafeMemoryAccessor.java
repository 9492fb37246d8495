/*
 * Library internal of protobuf (the full runtime's repeated-field access), written from MemoryAccessor: the list a
 * message holds at a field offset is any java.util.List, replaced by a mutable ArrayList copy before it is written,
 * by an unmodifiable view when frozen, and merged by appending the other message's list.
 */
package unnamed;

import com.google.protobuf.Internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sun.misc.Unsafe;

/**
 * Holds repeated fields through Unsafe field offsets. readList swaps a missing list, an empty list
 * that is not an ArrayList, an unmodifiable list or a frozen ProtobufList for a writable one and
 * stores it back before returning it. clearField freezes the list, and copyField appends the other
 * message's elements. Unlike protobuf's full runtime, no lazy string list is created here.
 */
final class UnsafeMemoryAccessor extends MemoryAccessor {
    private static final Class<?> UNMODIFIABLE_LIST = Collections.unmodifiableList(new ArrayList<>()).getClass();
    private static final Unsafe UNSAFE = unsafe();

    UnsafeMemoryAccessor(ConstructorMarker marker) {
        super(marker);
    }

    static Unsafe unsafe() {
        try {
            return UnsafeLocator.getUnsafe();
        } catch (Exception e) {
            throw new IllegalStateException("sun.misc.Unsafe is not available", e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    <L> List<L> readList(Object obj, long offset) {
        List<L> list = (List<L>) UNSAFE.getObject(obj, offset);
        if (list == null || list.isEmpty() && !(list instanceof ArrayList)) {
            list = new ArrayList<>();
            UNSAFE.putObject(obj, offset, list);
        } else if (UNMODIFIABLE_LIST.isInstance(list)) {
            list = new ArrayList<>(list);
            UNSAFE.putObject(obj, offset, list);
        } else if (list instanceof Internal.ProtobufList && !((Internal.ProtobufList<L>) list).isModifiable()) {
            list = ((Internal.ProtobufList<L>) list).mutableCopyWithCapacity(list.size() * 2);
            UNSAFE.putObject(obj, offset, list);
        }
        return list;
    }

    @Override
    void clearField(Object obj, long offset) {
        Object list = UNSAFE.getObject(obj, offset);
        if (list instanceof Internal.ProtobufList) {
            ((Internal.ProtobufList<?>) list).makeImmutable();
        } else if (list != null && !UNMODIFIABLE_LIST.isInstance(list)) {
            UNSAFE.putObject(obj, offset, Collections.unmodifiableList((List<?>) list));
        }
    }

    @Override
    <L> void copyField(Object obj, Object other, long offset) {
        List<L> theirs = readListOrEmpty(other, offset);
        List<L> mine = readList(obj, offset);
        if (!theirs.isEmpty()) {
            mine.addAll(theirs);
        }
    }

    @SuppressWarnings("unchecked")
    private static <L> List<L> readListOrEmpty(Object obj, long offset) {
        List<L> list = (List<L>) UNSAFE.getObject(obj, offset);
        return list == null ? Collections.emptyList() : list;
    }
}
