/*
 * Library internal of Firebase Realtime Database (a node with named children), written from the database
 * pieces: an immutable map of child keys to non-empty nodes, in key order, with a priority; every change
 * makes a new node, and a node left without children is the empty node.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class ChildrenNode implements Node {
    private final NavigableMap<ChildKey, Node> children;
    private final Node priority;

    ChildrenNode(NavigableMap<ChildKey, Node> children, Node priority) {
        this.children = children;
        this.priority = priority;
    }

    public ChildKey getFirstChildKey() {
        return children.isEmpty() ? null : children.firstKey();
    }

    public ChildKey getLastChildKey() {
        return children.isEmpty() ? null : children.lastKey();
    }

    @Override
    public boolean isLeafNode() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return children.isEmpty();
    }

    @Override
    public Node getPriority() {
        return priority;
    }

    @Override
    public Node updatePriority(Node newPriority) {
        return children.isEmpty() ? EmptyNode.empty() : new ChildrenNode(children, newPriority);
    }

    @Override
    public Node getImmediateChild(ChildKey key) {
        if (key.isPriorityChildName() && !priority.isEmpty()) {
            return priority;
        }
        Node child = children.get(key);
        return child == null ? EmptyNode.empty() : child;
    }

    @Override
    public Node updateImmediateChild(ChildKey key, Node node) {
        if (key.isPriorityChildName()) {
            return updatePriority(node);
        }
        TreeMap<ChildKey, Node> copy = new TreeMap<>(children);
        if (node.isEmpty()) {
            copy.remove(key);
        } else {
            copy.put(key, node);
        }
        return copy.isEmpty() ? EmptyNode.empty() : new ChildrenNode(Collections.unmodifiableNavigableMap(copy), priority);
    }

    @Override
    public Node getChild(Path2 path) {
        Node node = this;
        for (Path2 p = path; !p.isEmpty(); p = p.popFront()) {
            node = node.getImmediateChild(p.getFront());
        }
        return node;
    }

    @Override
    public ChildKey getPredecessorChildKey(ChildKey key) {
        return children.lowerKey(key);
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    /**
     * Children always come back as a map keyed by child name, in key order. The Firebase library
     * instead returns a List when every key is an integer and more than half of the keys from 0 to
     * the largest key hold a value.
     */
    @Override
    public Object getValue() {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<ChildKey, Node> e : children.entrySet()) {
            values.put(e.getKey().asString(), e.getValue().getValue());
        }
        return values;
    }

    @Override
    public String describe(Node.Format format) {
        StringBuilder b = new StringBuilder();
        if (!priority.isEmpty()) {
            b.append("priority:").append(priority.describe(format)).append(":");
        }
        for (Map.Entry<ChildKey, Node> e : children.entrySet()) {
            b.append(":").append(e.getKey().asString()).append(":").append(e.getValue().describe(format));
        }
        return b.toString();
    }

    @Override
    public Iterator<NamedNode> iterator() {
        return named(children.entrySet().iterator());
    }

    @Override
    public Iterator<NamedNode> reverseIterator() {
        return named(children.descendingMap().entrySet().iterator());
    }

    private static Iterator<NamedNode> named(Iterator<Map.Entry<ChildKey, Node>> entries) {
        return new Iterator<NamedNode>() {
            @Override
            public boolean hasNext() {
                return entries.hasNext();
            }

            @Override
            public NamedNode next() {
                Map.Entry<ChildKey, Node> e = entries.next();
                return new NamedNode(e.getKey(), e.getValue());
            }
        };
    }

    @Override
    public int compareTo(Node other) {
        if (isEmpty()) {
            return other.isEmpty() ? 0 : -1;
        } else if (other.isLeafNode() || other.isEmpty()) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChildrenNode)) {
            return false;
        }
        ChildrenNode other = (ChildrenNode) o;
        return children.equals(other.children) && getPriority().equals(other.getPriority());
    }

    @Override
    public int hashCode() {
        return children.hashCode() * 17 + (isEmpty() ? 0 : priority.hashCode());
    }

    @Override
    public String toString() {
        return isEmpty() ? "{ }" : "{ " + getValue() + " }";
    }
}
