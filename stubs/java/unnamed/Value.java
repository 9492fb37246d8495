/*
 * Library internal of Firebase Realtime Database (the base of leaf nodes), written from BooleanValue: a
 * single value with a priority (its context); leaves sort after the empty node and before nodes with
 * children, by kind (server value, boolean, number, string) and then by value. Setting a child turns it into a node
 * with children.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;

/**
 * Base of leaf nodes, whose priority is kept as the context; a null context becomes the empty
 * node. compareTo ranks every leaf above the empty node and below nodes with children, then by
 * kind in the Type order, then by value. Numbers of different classes are compared as doubles, so
 * 2 against 2.5 gives -1. Setting a non-priority child turns the leaf into a node with children.
 */
public abstract class Value<T extends Value<T>> implements Node {
    protected enum Type {
        DeferredValue,
        Boolean,
        Number,
        String
    }

    protected final Node context;

    protected Value(Node context) {
        this.context = context == null ? EmptyNode.empty() : context;
    }

    public abstract T withContext(Node context);

    protected abstract Type getType();

    protected abstract int compareValue(T other);

    protected String prefix(Node.Format format) {
        return context.isEmpty() ? "" : "priority:" + context.describe(format) + ":";
    }

    @Override
    public boolean isLeafNode() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Node getPriority() {
        return context;
    }

    @Override
    public Node updatePriority(Node priority) {
        return withContext(priority);
    }

    @Override
    public Node getImmediateChild(ChildKey key) {
        return key.isPriorityChildName() ? context : EmptyNode.empty();
    }

    @Override
    public Node updateImmediateChild(ChildKey key, Node node) {
        if (key.isPriorityChildName()) {
            return updatePriority(node);
        } else if (node.isEmpty()) {
            return this;
        }
        return EmptyNode.empty().updateImmediateChild(key, node).updatePriority(context);
    }

    @Override
    public Node getChild(Path2 path) {
        if (path.isEmpty()) {
            return this;
        }
        return path.getFront().isPriorityChildName() && path.size() == 1 ? context : EmptyNode.empty();
    }

    @Override
    public ChildKey getPredecessorChildKey(ChildKey key) {
        return null;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public Iterator<NamedNode> iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public Iterator<NamedNode> reverseIterator() {
        return Collections.emptyIterator();
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compareTo(Node other) {
        if (other.isEmpty()) {
            return 1;
        } else if (!other.isLeafNode()) {
            return -1;
        }
        Value<?> leaf = (Value<?>) other;
        int cmp = getType().compareTo(leaf.getType());
        if (cmp == 0 && leaf.getClass() != getClass() && getType() == Type.Number) {
            return Double.compare(((Number) getValue()).doubleValue(), ((Number) leaf.getValue()).doubleValue());
        }
        return cmp != 0 ? cmp : compareValue((T) leaf);
    }

    @Override
    public String toString() {
        return describe(Node.Format.V1);
    }
}
