/*
 * Library internal of protobuf-javalite (the iterator of SmallSortedMap's entry set), written from its
 * caller EntrySet: walks the sorted array entries, then the overflow entries; remove goes through the
 * map's mutability check.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

final class EntryIterator implements Iterator<Map.Entry> {
    private final SmallSortedMap map;
    private int pos = -1;
    private boolean nextCalledBeforeRemove;
    private Iterator<Map.Entry> overflow;

    EntryIterator(SmallSortedMap map, ConstructorMarker marker) {
        this.map = map;
    }

    @Override
    public boolean hasNext() {
        return pos + 1 < map.arrayEntries.size() || (!map.overflowMap.isEmpty() && overflow().hasNext());
    }

    @Override
    public Map.Entry next() {
        nextCalledBeforeRemove = true;
        if (++pos < map.arrayEntries.size()) {
            return (Map.Entry) map.arrayEntries.get(pos);
        }
        if (!overflow().hasNext()) {
            throw new NoSuchElementException();
        }
        return overflow().next();
    }

    @Override
    public void remove() {
        if (!nextCalledBeforeRemove) {
            throw new IllegalStateException("remove() was called before next()");
        }
        nextCalledBeforeRemove = false;
        map.ensureMutable();
        if (pos < map.arrayEntries.size()) {
            map.removeArrayEntry(pos--);
        } else {
            overflow().remove();
        }
    }

    private Iterator<Map.Entry> overflow() {
        if (overflow == null) {
            overflow = map.overflowMap.entrySet().iterator();
        }
        return overflow;
    }
}
