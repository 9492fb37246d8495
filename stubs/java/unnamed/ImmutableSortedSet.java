/*
 * Library internal of Firebase Realtime Database (an immutable set kept in an order), written from
 * IndexedNode: a sorted copy of its items; insert and remove give new sets.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ImmutableSortedSet<T> implements Iterable<T> {
    private final List<T> items;
    private final Comparator<T> comparator;

    public ImmutableSortedSet(List<T> items, Comparator<T> comparator) {
        List<T> sorted = new ArrayList<>(items);
        if (comparator != null) {
            sorted.sort(comparator);
        }
        this.items = Collections.unmodifiableList(sorted);
        this.comparator = comparator;
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    public Iterator<T> reverseIterator() {
        List<T> reversed = new ArrayList<>(items);
        Collections.reverse(reversed);
        return reversed.iterator();
    }

    public T getMinEntry() {
        return items.isEmpty() ? null : items.get(0);
    }

    public T getMaxEntry() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /** The entry just before the given one, or null when it is the first; it must be in the set. */
    public T getPredecessorEntry(T entry) {
        int i = items.indexOf(entry);
        if (i < 0) {
            throw new IllegalArgumentException("Can't find predecessor of nonexistent key");
        }
        return i == 0 ? null : items.get(i - 1);
    }

    public ImmutableSortedSet<T> insert(T entry) {
        List<T> copy = new ArrayList<>(items);
        copy.add(entry);
        return new ImmutableSortedSet<>(copy, comparator);
    }

    public ImmutableSortedSet<T> remove(T entry) {
        List<T> copy = new ArrayList<>(items);
        copy.remove(entry);
        return new ImmutableSortedSet<>(copy, comparator);
    }
}
