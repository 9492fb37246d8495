/*
 * List of strings whose entries may be stored as String, ByteString or byte arrays and are decoded
 * as UTF-8 on demand. get decodes an entry and, when its bytes are valid UTF-8, writes the String
 * back so later reads skip decoding; getRaw returns the stored form unchanged. Every mutator first
 * calls ensureIsMutable from the base class, and most bump modCount. A shared default instance is
 * made immutable when the class loads.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.Internal;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public final class LazyStringArrayList extends AbstractProtoList implements RandomAccess, LazyStringList {
    /**
     * Made immutable by the static block at class load.
     */
    private static final LazyStringArrayList DEFAULT_INSTANCE = new LazyStringArrayList(10);
    private final List<Object> list;

    public LazyStringArrayList() {
        this(10);
    }

    public LazyStringArrayList(int capacity) {
        super();
        this.list = new ArrayList<Object>(capacity);
    }

    private LazyStringArrayList(ArrayList<Object> list) {
        this.list = list;
    }

    /**
     * Converts any stored form to a String without caching it. Anything that is neither a String
     * nor a ByteString is cast to byte[], so any other type throws ClassCastException.
     */
    private static String asString(Object o) {
        String result;
        if (o instanceof String) {
            result = (String) o;
        } else if (o instanceof ByteString) {
            result = ((ByteString) o).toString(StandardCharsets.UTF_8);
        } else {
            result = Internal.toStringUtf8((byte[]) o);
        }
        return result;
    }

    @Override
    public final void add(int index, Object element) {
        // Only Strings are accepted here; a non-String element fails the cast before the list is
        // touched. ByteStrings enter only through addByteString.
        String value = (String) element;
        this.ensureIsMutable();
        this.list.add(index, value);
        this.modCount += 1;
    }

    @Override
    public final LazyStringList getUnmodifiableView() {
        LazyStringList view;
        // Wraps this list only while it can still change; a list that can no longer change is
        // returned as is.
        if (this.isModifiable()) {
            view = new StringSetWrapper(this);
        } else {
            view = this;
        }

        return view;
    }

    @Override
    public final void addByteString(ByteString element) {
        this.ensureIsMutable();
        this.list.add(element);
        this.modCount += 1;
    }

    @Override
    public final boolean addAll(int index, Collection collection) {
        this.ensureIsMutable();
        Collection toAdd = collection;
        // Another lazy list is copied through its raw unmodifiable view, so its entries keep their
        // stored byte forms instead of being decoded during the copy.
        if (collection instanceof LazyStringList) {
            toAdd = ((LazyStringList) collection).asUnmodifiableList();
        }

        boolean changed = this.list.addAll(index, toAdd);
        // modCount is bumped even when nothing was added.
        this.modCount += 1;
        return changed;
    }

    @Override
    public final boolean addAll(Collection collection) {
        return this.addAll(this.size(), collection);
    }

    @Override
    public final void clear() {
        this.ensureIsMutable();
        this.list.clear();
        this.modCount += 1;
    }

    @Override
    public final List<?> asUnmodifiableList() {
        return Collections.unmodifiableList(this.list);
    }

    @Override
    public final Internal.ProtobufList mutableCopyWithCapacity(int capacity) {
        // The requested capacity must hold every current entry. For example, a size of 5 with a
        // capacity of 3 throws. The copy shares the entry objects but not the backing list.
        if (capacity < this.size()) {
            throw new IllegalArgumentException();
        } else {
            ArrayList<Object> copy = new ArrayList<>(capacity);
            copy.addAll(this.list);
            return new LazyStringArrayList(copy);
        }
    }

    @Override
    public final String get(int index) {
        Object raw = this.list.get(index);
        String result;
        if (raw instanceof String) {
            result = (String) raw;
        } else if (raw instanceof ByteString) {
            ByteString bytes = (ByteString) raw;
            result = bytes.toString(StandardCharsets.UTF_8);
            // Cache the decoded string only when the bytes are valid UTF-8
            if (bytes.isValidUtf8()) {
                this.list.set(index, result);
            }
        } else {
            byte[] bytes = (byte[]) raw;
            result = Internal.toStringUtf8(bytes);
            // Same caching rule as for ByteString: invalid UTF-8 is decoded again on each call.
            if (Internal.isValidUtf8(bytes)) {
                this.list.set(index, result);
            }
        }

        return result;
    }

    @Override
    public final Object getRaw(int index) {
        return this.list.get(index);
    }

    @Override
    public final Object remove(int index) {
        this.ensureIsMutable();
        Object removed = this.list.remove(index);
        ++this.modCount;
        // Returns the removed entry decoded to a String, without caching.
        return asString(removed);
    }

    @Override
    public final Object set(int index, Object element) {
        String value = (String) element;
        this.ensureIsMutable();
        // Unlike the other mutators, set does not bump modCount. It returns the previous entry
        // decoded to a String.
        return asString(this.list.set(index, value));
    }

    @Override
    public final int size() {
        return this.list.size();
    }

    static {
        // Runs after DEFAULT_INSTANCE is assigned, because static initializers run in textual
        // order.
        DEFAULT_INSTANCE.makeImmutable();
    }
}
