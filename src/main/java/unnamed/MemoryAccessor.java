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

    abstract <L> List<L> readList(Object obj, long j);

    abstract void clearField(Object obj, long j);

    abstract <L> void copyField(Object obj, Object obj2, long j);
}
