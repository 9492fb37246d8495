/*
 * Library internal of Firebase Realtime Database (the node with no value), written from the database
 * pieces: it has no children and no priority; it is its own priority, and giving it one changes nothing.
 */
package unnamed;

import java.util.Collections;
import java.util.TreeMap;

public final class EmptyNode extends ChildrenNode {
    private static final EmptyNode EMPTY = new EmptyNode();

    private EmptyNode() {
        super(Collections.unmodifiableNavigableMap(new TreeMap<ChildKey, Node>()), null);
    }

    public static EmptyNode empty() {
        return EMPTY;
    }

    @Override
    public Node getPriority() {
        return this;
    }

    @Override
    public Node updatePriority(Node priority) {
        return this;
    }

    @Override
    public Node getImmediateChild(ChildKey key) {
        return this;
    }

    @Override
    public Node updateImmediateChild(ChildKey key, Node node) {
        if (node.isEmpty() || key.isPriorityChildName()) {
            return this;
        }
        TreeMap<ChildKey, Node> map = new TreeMap<>();
        map.put(key, node);
        return new ChildrenNode(Collections.unmodifiableNavigableMap(map), this);
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EmptyNode;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
