/*
 * Library internal of Firebase Realtime Database (a set of writes at paths, one merge), written from
 * MergeNode: a write at a path covers everything below it; childTree gives the writes as seen from a path
 * below the root.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * An immutable map from path to written node, where addWrite and childTree each return a new tree.
 * addWrite folds a write into the first write whose path contains it; otherwise it stores the
 * write and drops any writes below its path. childTree re-roots the map at a path: a covering
 * write becomes the root value, and writes below the path keep their relative paths.
 */
public final class WriteTree {
    private static final WriteTree EMPTY = new WriteTree(new TreeMap<Path2, Node>());

    private final TreeMap<Path2, Node> writes;

    private WriteTree(TreeMap<Path2, Node> writes) {
        this.writes = writes;
    }

    public static WriteTree emptyWrite() {
        return EMPTY;
    }

    public WriteTree addWrite(Path2 path, Node node) {
        for (Map.Entry<Path2, Node> e : writes.entrySet()) {
            if (e.getKey().contains(path)) {
                Path2 rest = e.getKey().relativeTo(path);
                TreeMap<Path2, Node> copy = new TreeMap<>(writes);
                copy.put(e.getKey(), updateChild(e.getValue(), rest, node));
                return new WriteTree(copy);
            }
        }
        TreeMap<Path2, Node> copy = new TreeMap<>(writes);
        copy.keySet().removeIf(path::contains);
        copy.put(path, node);
        return new WriteTree(copy);
    }

    private static Node updateChild(Node base, Path2 path, Node node) {
        if (path.isEmpty()) {
            return node;
        }
        ChildKey front = path.getFront();
        return base.updateImmediateChild(front, updateChild(base.getImmediateChild(front), path.popFront(), node));
    }

    public WriteTree childTree(Path2 path) {
        if (path.isEmpty()) {
            return this;
        }
        TreeMap<Path2, Node> below = new TreeMap<>();
        for (Map.Entry<Path2, Node> e : writes.entrySet()) {
            if (e.getKey().contains(path)) {
                below.put(Path2.getEmptyPath(), e.getValue().getChild(e.getKey().relativeTo(path)));
                return new WriteTree(below);
            } else if (path.contains(e.getKey())) {
                below.put(path.relativeTo(e.getKey()), e.getValue());
            }
        }
        return below.isEmpty() ? EMPTY : new WriteTree(below);
    }

    public boolean isEmpty() {
        return writes.isEmpty();
    }

    public Node getRootValue() {
        return writes.get(Path2.getEmptyPath());
    }

    public Map<Path2, Node> getWrites() {
        return Collections.unmodifiableMap(writes);
    }

    @Override
    public String toString() {
        return "WriteTree{" + writes + "}";
    }
}
