/*
 * Library internal of Firebase Realtime Database (an immutable tree of values keyed by path), written from
 * AckUserWriteOperation: a value at the root and a subtree per child key; set gives a new tree.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PathTree<T> {
    private final T value;
    private final Map<ChildKey, PathTree<T>> children;

    public PathTree(T value, Map<ChildKey, PathTree<T>> children) {
        this.value = value;
        this.children = Collections.unmodifiableMap(new HashMap<>(children));
    }

    public static <T> PathTree<T> emptyInstance() {
        return new PathTree<>(null, Collections.<ChildKey, PathTree<T>>emptyMap());
    }

    public T getValue() {
        return value;
    }

    public Map<ChildKey, PathTree<T>> getChildren() {
        return children;
    }

    public PathTree<T> subtree(Path2 path) {
        if (path.isEmpty()) {
            return this;
        }
        PathTree<T> child = children.get(path.getFront());
        return child == null ? emptyInstance() : child.subtree(path.popFront());
    }

    public PathTree<T> set(Path2 path, T newValue) {
        if (path.isEmpty()) {
            return new PathTree<>(newValue, children);
        }
        ChildKey front = path.getFront();
        PathTree<T> child = children.get(front);
        Map<ChildKey, PathTree<T>> copy = new HashMap<>(children);
        copy.put(front, (child == null ? PathTree.<T>emptyInstance() : child).set(path.popFront(), newValue));
        return new PathTree<>(value, copy);
    }

    public boolean isEmpty() {
        return value == null && children.isEmpty();
    }

    @Override
    public String toString() {
        return "PathTree { value=" + value + ", children=" + children + " }";
    }
}
