/*
 * Gives access to exactly two shared memory accessors, one from SafeMemoryAccessor and one from
 * UnsafeMemoryAccessor, both created once when the class loads. Subclasses read, clear or copy a
 * field of an object located by a numeric offset, with lists read the same way.
 */
package unnamed;

import java.util.List;

abstract class MemoryAccessor {
    private static final MemoryAccessor safeAccessor = new SafeMemoryAccessor((ConstructorMarker) null);
    private static final MemoryAccessor unsafeAccessor = new UnsafeMemoryAccessor((ConstructorMarker) null);

    MemoryAccessor(ConstructorMarker marker) {
    }

    static MemoryAccessor getSafeAccessor() {
        return safeAccessor;
    }

    static MemoryAccessor getUnsafeAccessor() {
        return unsafeAccessor;
    }

    abstract <L> List<L> readList(Object obj, long offset);

    abstract void clearField(Object obj, long offset);

    abstract <L> void copyField(Object obj, Object other, long offset);
}
