/*
 * Library internal of protobuf-javalite (the read-only view of a lazy string list), written from its
 * callers LazyStringArrayList.getUnmodifiableView and the iterators WrappedStringIterator,
 * StringListIterator and ReadOnlyStringIterator: reads go to the wrapped list, changes are refused.
 */
package unnamed;

import com.google.protobuf.ByteString;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

final class StringSetWrapper extends AbstractList implements RandomAccess, LazyStringList {
    final LazyStringList elements;

    StringSetWrapper(LazyStringList elements) {
        this.elements = elements;
    }

    @Override
    public Object get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public Object getRaw(int index) {
        return elements.getRaw(index);
    }

    @Override
    public void addByteString(ByteString element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<?> asUnmodifiableList() {
        return elements.asUnmodifiableList();
    }

    @Override
    public LazyStringList getUnmodifiableView() {
        return this;
    }

    @Override
    public Iterator iterator() {
        return new WrappedStringIterator(this);
    }

    @Override
    public ListIterator listIterator(int index) {
        return new StringListIterator(this, index);
    }
}
