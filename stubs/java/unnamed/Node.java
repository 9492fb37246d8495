/*
 * Library internal of Firebase Realtime Database (a node of the data tree: a leaf value or a set of named
 * children, each with a priority), written from the database pieces: only the members they call.
 */
package unnamed;

import java.util.Iterator;

public interface Node extends Comparable<Node>, Iterable<NamedNode> {
    enum Format {
        V1,
        V2
    }

    boolean isLeafNode();

    boolean isEmpty();

    Node getPriority();

    Node updatePriority(Node priority);

    Node getImmediateChild(ChildKey key);

    Node updateImmediateChild(ChildKey key, Node node);

    Node getChild(Path2 path);

    ChildKey getPredecessorChildKey(ChildKey key);

    int getChildCount();

    Object getValue();

    String describe(Format format);

    Iterator<NamedNode> reverseIterator();
}
