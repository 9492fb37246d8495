/*
 * Library internal of Firebase Realtime Database (a location in the data tree), written from the database
 * pieces: a list of child keys, ordered key by key with a shorter path before the paths under it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Path2 implements Comparable<Path2> {
    private static final Path2 EMPTY = new Path2(Collections.<ChildKey>emptyList(), true);

    private final List<ChildKey> keys;

    private Path2(List<ChildKey> keys, boolean owned) {
        this.keys = keys;
    }

    public Path2(ChildKey... keys) {
        this(Collections.unmodifiableList(new ArrayList<>(Arrays.asList(keys))), true);
    }

    public Path2(List<String> segments) {
        List<ChildKey> list = new ArrayList<>(segments.size());
        for (String s : segments) {
            list.add(ChildKey.fromString(s));
        }
        this.keys = Collections.unmodifiableList(list);
    }

    public static Path2 getEmptyPath() {
        return EMPTY;
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    public int size() {
        return keys.size();
    }

    public ChildKey getFront() {
        return keys.isEmpty() ? null : keys.get(0);
    }

    public Path2 popFront() {
        return keys.isEmpty() ? this : new Path2(keys.subList(1, keys.size()), true);
    }

    public Path2 child(ChildKey key) {
        List<ChildKey> list = new ArrayList<>(keys);
        list.add(key);
        return new Path2(Collections.unmodifiableList(list), true);
    }

    public Path2 child(Path2 path) {
        List<ChildKey> list = new ArrayList<>(keys);
        list.addAll(path.keys);
        return new Path2(Collections.unmodifiableList(list), true);
    }

    /** Whether other is this path or a path under it. */
    public boolean contains(Path2 other) {
        return other.keys.size() >= keys.size() && other.keys.subList(0, keys.size()).equals(keys);
    }

    /** The rest of other below this path, or null when other is not under it. */
    public Path2 relativeTo(Path2 other) {
        return contains(other) ? new Path2(other.keys.subList(keys.size(), other.keys.size()), true) : null;
    }

    @Override
    public int compareTo(Path2 other) {
        int n = Math.min(keys.size(), other.keys.size());
        for (int i = 0; i < n; i++) {
            int cmp = keys.get(i).compareTo(other.keys.get(i));
            if (cmp != 0) {
                return cmp;
            }
        }
        return Integer.compare(keys.size(), other.keys.size());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Path2 && keys.equals(((Path2) o).keys);
    }

    @Override
    public int hashCode() {
        return keys.hashCode();
    }

    @Override
    public String toString() {
        if (keys.isEmpty()) {
            return "/";
        }
        StringBuilder b = new StringBuilder();
        for (ChildKey k : keys) {
            b.append('/').append(k.asString());
        }
        return b.toString();
    }
}
